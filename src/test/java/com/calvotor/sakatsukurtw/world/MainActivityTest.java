/*
 * Checks how MainActivity and ActivityPluginHook work together. Setting up the activity creates
 * one hook bound to it, which builds the plugins named in the manifest meta-data and passes each
 * lifecycle callback to the plugins that implement it. Destroying the activity clears the hook,
 * and the next activity gets a new one. The static sCalls list records the order in which the hook
 * reaches the test's own plugin.
 */
package com.calvotor.sakatsukurtw.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvotor.sgn.appmodulekit.pnote.PnoteHandler;
import com.calvotor.sgn.sgnfw.common.CustomSchemeHandler;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnActivityResult;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnLowMemory;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnRestart;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnStop;
import com.calvotor.sgn.sgnfw.common.nosslv3support.SSLSocketFactory_NoSSLv3;
import com.calvotor.sgn.sgnfw.common.nosslv3support.SgnfwNoSSLv3ActivityPlugin;
import com.calvotor.sxc.sxcpurchase.PurchaseManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * This is static because the test never holds the RecordingPlugin instance that the hook
	 * builds, and so can only read what it records through this list.
	 */
	static final List<String> sCalls = new ArrayList<String>();

	// A plugin for the callbacks that none of the manifest's plugins implements.
	public static class RecordingPlugin extends ActivityPlugin
			implements CallbackOnRestart, CallbackOnStop, CallbackOnLowMemory, CallbackOnActivityResult {
		public RecordingPlugin(ActivityPluginHook hook) {
			super(hook);
		}

		public void onRestart() {
			sCalls.add("onRestart");
		}

		public void onStop() {
			sCalls.add("onStop");
		}

		public void onLowMemory() {
			sCalls.add("onLowMemory");
		}

		/**
		 * This returns true only for request code 1, which lets the test show that the hook's
		 * result follows the plugin's answer: true for 1 and false for 2.
		 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			sCalls.add("onActivityResult " + requestCode);
			return requestCode == 1;
		}
	}

	@After
	public void destroyHook() {
		// Clears the hook singleton after each test, so no plugin state carries into the next
		// test's setup.
		ActivityPluginHook.Destroy();
	}

	@Test
	public void startRegistersTheManifestsPluginsAndHandsThemTheLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling runs the work that the plugins post during setup before their effects are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		ActivityPluginHook hook = ActivityPluginHook.Instance();
		assertEquals(controller.get(), hook.getActivity());
		assertEquals(controller.get(), UnityPlayer.currentActivity);
		assertTrue(hook.getPluginInstanceForClass(PnoteHandler.class.getName()) instanceof PnoteHandler);
		assertTrue(hook.getPluginInstanceForClass(SgnfwNoSSLv3ActivityPlugin.class.getName()) instanceof SgnfwNoSSLv3ActivityPlugin);
		assertTrue(hook.getPluginInstanceForClass(PurchaseManager.class.getName()) instanceof PurchaseManager);
		// CustomSchemeHandler is one of the manifest's plugins, and the test gets the hook's own
		// instance so it can watch its ready flag.
		CustomSchemeHandler scheme = (CustomSchemeHandler) hook.getPluginInstanceForClass(CustomSchemeHandler.class.getName());

		// onCreate reached the no-SSLv3 plugin, onStart PurchaseManager, onPause CustomSchemeHandler
		assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof SSLSocketFactory_NoSSLv3);
		assertTrue(PurchaseManager.getInstance().canMakePayments());
		// After analysis the handler reports ready, and the pause below resets it, which shows
		// that onPause reaches this plugin.
		scheme.analyzeCustomScheme();
		assertTrue(scheme.isReady());
		controller.pause();
		assertFalse(scheme.isReady());

		controller.stop().destroy();
		// Destroying the activity alone clears the hook instance, without calling Destroy.
		assertNull(ActivityPluginHook.Instance());
		ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(next.get(), ActivityPluginHook.Instance().getActivity());
		assertNotSame(hook, ActivityPluginHook.Instance());
		// The activity itself is not registered as a plugin, so a lookup by its class name finds
		// nothing.
		assertNull(ActivityPluginHook.Instance().getPluginInstanceForClass(MainActivity.class.getName()));
		next.pause().stop().destroy();
	}

	@Test
	public void theHookHandsEachCallbackToThePluginsThatImplementIt() {
		// The class name is padded with spaces, and the lookup below still finds the plugin, so
		// the meta-data value is trimmed before the class is loaded.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.calvotor.sakatsukurtw.world").applicationInfo.metaData
				.putString("jp.co.sega.sgn.common.actplugin.Recording", " " + RecordingPlugin.class.getName() + " ");
		// The list is cleared before setup because it is static and earlier tests may have filled
		// it.
		sCalls.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityPluginHook hook = ActivityPluginHook.Instance();
		assertTrue(hook.getPluginInstanceForClass(RecordingPlugin.class.getName()) instanceof RecordingPlugin);

		// Stopping and then restarting records onStop before onRestart.
		controller.stop().restart();
		controller.get().onLowMemory();
		// A result delivered through the activity records "onActivityResult 1". The two direct
		// hook calls that follow add 1 and 2, which gives the six entries checked below.
		controller.get().startActivityForResult(new Intent("pick"), 1);
		shadowOf(controller.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
		assertTrue(hook.onActivityResult(1, Activity.RESULT_OK, null));
		assertFalse(hook.onActivityResult(2, Activity.RESULT_OK, null));
		assertEquals("[onStop, onRestart, onLowMemory, onActivityResult 1, onActivityResult 1, onActivityResult 2]", sCalls.toString());
		// Brings the activity back through start and resume, so its teardown runs in lifecycle
		// order.
		controller.start().resume().pause().stop().destroy();
	}
}
