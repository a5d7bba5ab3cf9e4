// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (Unity is not here).
// UnitySendMessage prints the message and keeps it where a test can read it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("UnitySendMessage: " + line);
		synchronized (sentMessages) {
			sentMessages.add(line);
		}
	}
}
// end of file
