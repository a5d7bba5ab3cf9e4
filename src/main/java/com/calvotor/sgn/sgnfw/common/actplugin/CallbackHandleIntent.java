package com.calvotor.sgn.sgnfw.common.actplugin;

import android.content.Intent;

/**
 * 引数付きアクティビティプラグイン用インターフェース。
 * 新しくActivityにIntentを渡したときに発行される
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackHandleIntent {
	public abstract void handleIntent(Intent intent);
}
// end of file
