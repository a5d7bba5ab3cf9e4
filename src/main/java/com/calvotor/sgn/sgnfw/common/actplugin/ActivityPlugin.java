package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * アクティビティプラグイン用基底クラス
 * コンストラクタのみを定義
 * NOTE:　プラグインクラスはActivityPluginHookを引数に取るpublicコンストラクタを定義しなければなりません。
 */
public class ActivityPlugin {
	public ActivityPlugin(ActivityPluginHook pluginHook) {
	}
}
// end of file
