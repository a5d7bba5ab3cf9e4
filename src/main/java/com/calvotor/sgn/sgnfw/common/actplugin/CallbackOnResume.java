package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activityレジューム時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnResume {
	public abstract void onResume();
}
// end of file
