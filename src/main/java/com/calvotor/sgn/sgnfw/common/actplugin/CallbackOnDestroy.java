package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Activity終了時に呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnDestroy {
	public abstract void onDestroy();
}
// end of file
