/*
 * Checks what three manifest plugins do once MainActivity is running. CustomSchemeHandler collects
 * VIEW deep links, keeps them across activities and joins them with semicolons. PnoteHandler logs
 * push payloads from both the launch intent and later intents. The no-SSLv3 plugin replaces the
 * default HTTPS socket factory. Each test sets up its own activity and tears it down, and the hook
 * is destroyed afterwards.
 */
package com.calvotor.sgn.sgnfw.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.calvotor.sakatsukurtw.world.MainActivity;
import com.calvotor.sgn.appmodulekit.pnote.PnoteHandler;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class ActivityPluginsTest {
	@After
	public void destroyHook() {
		ActivityPluginHook.Destroy();
	}

	/**
	 * Fetches the scheme handler that the current hook holds, so a test sees the instance the
	 * activity feeds intents to.
	 */
	private static CustomSchemeHandler schemeHandler() {
		return (CustomSchemeHandler) ActivityPluginHook.Instance().getPluginInstanceForClass(CustomSchemeHandler.class.getName());
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about 5 seconds in all, because isReady may turn
	 * true only after analyzeCustomScheme returns. The final assertion fails the test if the
	 * handler is still not ready.
	 */
	private static void analyze(CustomSchemeHandler handler) throws InterruptedException {
		handler.analyzeCustomScheme();
		for (int i = 0; i < 500 && !handler.isReady(); i++) {
			Thread.sleep(10);
		}
		assertTrue(handler.isReady());
	}

	@Test
	public void deepLinksAreRecordedOnceEachAndOtherIntentsLeftOut() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The repeated stage=1 link is stored once. The MAIN intent and the VIEW intent with no
		// data are left out, so only two links remain, in the order they arrived.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://open?stage=1")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://open?stage=1")));
		controller.newIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("sakatsukurtw://main")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://gift?id=7")));
		analyze(schemeHandler());
		assertEquals("sakatsukurtw://open?stage=1;sakatsukurtw://gift?id=7", schemeHandler().getSchemeListString());
		controller.pause().stop().destroy();

		// a new activity's handler finds the link already in the player prefs
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// gift?id=7 is already stored, so only news is appended after the two links from the
		// previous activity.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://gift?id=7")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://news")));
		analyze(schemeHandler());
		assertEquals("sakatsukurtw://open?stage=1;sakatsukurtw://gift?id=7;sakatsukurtw://news", schemeHandler().getSchemeListString());
		controller.pause().stop().destroy();
	}

	@Test
	public void pushIntentsReachPnoteOnCreateAndOnNewIntent() {
		// The launch intent carries a payload, which shows that PnoteHandler reads it in onCreate
		// and not only in onNewIntent.
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("pnote_message", "Match day!");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("pnote_message", "Transfer window"));
		// An intent without pnote_message logs nothing, so exactly two entries are expected.
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnoteUtil")) {
			logged.add(item.msg);
		}
		assertEquals("[push payload pnote_message=Match day!, push payload pnote_message=Transfer window]", logged.toString());
		PnoteHandler pnote = (PnoteHandler) ActivityPluginHook.Instance().getPluginInstanceForClass(PnoteHandler.class.getName());
		assertEquals("000000000000", pnote.getSenderID());
		controller.pause().stop().destroy();
	}

	@Test
	public void httpsSocketsLeaveSslv3Out() throws Exception {
		// Setting up the activity is what installs the no-SSLv3 factory as the HTTPS default that
		// is used below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Port 0 picks any free port, and the backlog of 1 is enough for these connections. The
		// sockets connect but never handshake, so no TLS server is needed.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
						.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			String[] own = socket.getEnabledProtocols();
			assertTrue(own.length > 0 && !List.of(own).contains("SSLv3"));
			// Asking for SSLv3 alone leaves the earlier protocol list in place instead of an empty
			// one.
			socket.setEnabledProtocols(new String[] {"SSLv3"});
			assertArrayEquals(own, socket.getEnabledProtocols());
			// In a mixed list only SSLv3 is dropped, so TLSv1.2 remains.
			socket.setEnabledProtocols(new String[] {"SSLv3", "TLSv1.2"});
			assertArrayEquals(new String[] {"TLSv1.2"}, socket.getEnabledProtocols());

			// over a socket already connected, as through a proxy's tunnel, the SSL socket is layered on it
			Socket tunnel = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			SSLSocket layered = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
					.createSocket(tunnel, "localhost", server.getLocalPort(), true);
			assertFalse(tunnel.isClosed());
			// The ports match because the SSL socket wraps the existing connection instead of
			// opening a new one.
			assertEquals(tunnel.getLocalPort(), layered.getLocalPort());
			assertFalse(List.of(layered.getEnabledProtocols()).contains("SSLv3"));
			layered.close();
			assertTrue(tunnel.isClosed());
		}
		controller.pause().stop().destroy();
	}
}
