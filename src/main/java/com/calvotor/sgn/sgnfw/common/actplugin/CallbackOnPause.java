package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activityポーズ時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnPause {
	public abstract void onPause();
}
// end of file
