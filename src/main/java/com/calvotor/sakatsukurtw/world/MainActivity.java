/*
 * Hosts the Unity player and relays each lifecycle callback, activity result and new intent to one
 * ActivityPluginHook. onCreate sets up DebugLog and creates the hook, the other callbacks fetch it
 * through Instance(), and onDestroy releases it, so all of them need onCreate to have run first.
 */
package com.calvotor.sakatsukurtw.world;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sgn.sgnfw.common.DebugLog;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 起動アクティビティ。ActivityPluginHookを生成し、ライフサイクルとIntentをプラグインへ渡す
 */
public class MainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.Setup(this);
		ActivityPluginHook.Create(this).onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityPluginHook.Instance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityPluginHook.Instance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityPluginHook.Instance().onResume();
	}

	@Override
	protected void onPause() {
		// Plugins pause and stop before Unity does, mirroring start and resume, where Unity goes
		// first.
		ActivityPluginHook.Instance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		ActivityPluginHook.Instance().onStop();
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ActivityPluginHook.Instance().onLowMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a plugin reports the result as handled, Unity's own handler never sees it.
		if (!ActivityPluginHook.Instance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored first so that getIntent() already returns the new intent while plugins handle it.
		setIntent(intent);
		ActivityPluginHook.Instance().handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		ActivityPluginHook.Instance().onDestroy();
		ActivityPluginHook.Destroy();
		super.onDestroy();
	}
}
// end of file
