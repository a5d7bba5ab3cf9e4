package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activityストップ時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnStop {
	public abstract void onStop();
}
// end of file
