// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (Unity is not here):
// a plain Activity that makes itself UnityPlayer.currentActivity, as Unity's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
// end of file
