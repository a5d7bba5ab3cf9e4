package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activityスタート時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnStart {
	public abstract void onStart();
}
// end of file
