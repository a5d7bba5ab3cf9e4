package com.calvotor.sgn.sgnfw.common.actplugin;

import android.os.Bundle;

/**
 * アクティビティプラグイン用インターフェース。Activity生成時に呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnCreate {
	public abstract void onCreate(Bundle savedInstanceState);
}
// end of file
