package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * アクティビティプラグイン用インターフェース
 * OS低メモリ時に呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnLowMemory {
	public abstract void onLowMemory();
}
// end of file
