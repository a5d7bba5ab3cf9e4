package com.calvotor.sgn.sgnfw.common.actplugin;

import android.content.Intent;

/**
 * Activity復帰時呼ばれる
 * 項目名：jp.co.sega.sgn.common.actplugin.xxx
 * とすることで対象クラスへのフックとして動作する
 */
public interface CallbackOnActivityResult {
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
// end of file
