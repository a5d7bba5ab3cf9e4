/*
 * Puts a string on the system clipboard as plain text. The work is posted to the current Unity
 * activity's UI thread, so setTextToClipBoard returns before the clip is set and can be called
 * from any thread.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardInterface {

	public static void setTextToClipBoard(String str)
	{
		pasteStringImpl11(str);
	}

	private static void pasteStringImpl11(String str)
	{
		final Activity activity = UnityPlayer.currentActivity;
		// The string is held in a final local so the anonymous Runnable can capture it.
		final String fstr = str;
		
		 activity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// "data" is the clip's label, and the single item holds the text under the MIME
				// type text/plain.
				ClipData data = new ClipData("data",  new String[] { "text/plain" }, new ClipData.Item(fstr));
				cm.setPrimaryClip(data);
		    }
		}); 

	}

	private static void pasteStringImpl1(String str)
	{
		final Activity activity = UnityPlayer.currentActivity;
		final String fstr = str;
		
		 activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	android.text.ClipboardManager cm = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(fstr);
		    }
		});
	}
}
