package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activityリスタート時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnRestart {
	public abstract void onRestart();
}
// end of file
