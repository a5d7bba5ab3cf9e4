/*
 * Shows a non-cancelable two-button review prompt over the current Unity activity and reports the
 * user's choice back to Unity. `init` must run first because it stores the target game object and
 * method names in static fields that the dismiss handler reads. `createDialog` posts the build to
 * the UI thread. The positive button sets the shared `s_clickResult` flag and opens `linkUrl`.
 * When the dialog is dismissed, Unity receives "1" if the review button was pressed last, or "0"
 * otherwise.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class Review {

	/**
	 * 完了コールバック
	 */
	private static String s_gameObjectName;
	/**
	 * Both names stay null until `init` runs, and the dismiss handler passes them to
	 * `UnitySendMessage` as they are.
	 */
	private static String s_callBackFunctionName;
	/**
	 * Shared by every dialog this class builds, so two dialogs open at once would report the same
	 * flag.
	 */
	private static Boolean s_clickResult = false;
	
	
	/**
	 * 引数：オブジェクト名、コールバック関数名を設定してください。
	 * @param callBackObjName
	 * @param callBackFuncName
	 */
	public static void init(String callBackObjName,String callBackFuncName){
		// A later call replaces both names, so results from dialogs still open go to the new
		// target.
		s_gameObjectName = callBackObjName;
		s_callBackFunctionName = callBackFuncName;
	}
	
	/**
	 * 引数：ダイアログのタイトル、レビュー内容、
	 * 投稿ボタンタイトル、キャンセルボタンタイトル、リンク
	 * @param title - タイトル。nullの場合、パッケージ名
	 * @param infoText - 内容。
	 * @param reviewText - ボタン内容「レビューする」
	 * @param cancelText - ボタン内容「キャンセル／次回にする」
	 * @param linkUrl - レビュー後遷移するURL
	 */
	public static void createDialog(final String title, final String infoText, 
			final String reviewText, final String cancelText, final String linkUrl) {
		// Captured here so the posted runnable uses the activity that was current when
		// `createDialog` was called.
		final Activity act = UnityPlayer.currentActivity;
		// The dialog is built on the UI thread, and `createDialog` returns before it is shown.
		act.runOnUiThread( new Runnable() { 
			@Override
			public void run(){
				createDialogRun(act,title,infoText,reviewText,cancelText,linkUrl);
			}
		});
		return;
	}
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param infoText
	 * @param reviewText
	 * @param cancelText
	 * @param linkUrl
	 */
	private static void createDialogRun(final Activity context, final String title, final String infoText, 
			final String reviewText, final String cancelText, final String linkUrl) {	
		PackageManager pm = context.getPackageManager();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		String pkgName = null;
		Drawable iconDrawable = null;
		try{
			// `pkgName` is set before the icon lookup, so the title fallback below still works if
			// `getApplicationIcon` throws.
			pkgName = context.getPackageName();
			iconDrawable = pm.getApplicationIcon(pkgName);
		}catch(PackageManager.NameNotFoundException e){
			Log.v("Review","NameNotFoundException :" + pkgName);
		}
		String dialogTitle = title;
		// Only a null title falls back to the package name; an empty string is kept and gives a
		// blank title.
		if(title == null && pkgName != null){
			dialogTitle = pkgName;
		}
		dialog.setTitle(dialogTitle);
	
		if(iconDrawable != null){
			dialog.setIcon(0xFFFFFFFF);
			dialog.setIcon(iconDrawable);
		}
		
		// Reset for each new dialog so a positive click on an earlier one does not carry into this
		// result.
		s_clickResult = false;
		
		dialog.setMessage(infoText);
		// Back and outside taps do not close the dialog, so it closes through one of the two
		// buttons.
		dialog.setCancelable(false);
		
		/**
		 * 検索キーの入力を消費する。
		 */
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes the search key, and every other key keeps its
					// default handling.
					if(keyCode == KeyEvent.KEYCODE_SEARCH){
						return true;
					}
					return false;
				}
		});
		
		dialog.setPositiveButton(reviewText, new DialogInterface.OnClickListener() {
			@Override	
			public void onClick(DialogInterface dialog, int which) {
				// Set before the link opens, so the result is "1" even if no app can handle the
				// URL.
				s_clickResult = true;
			    context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					     try {
					          Intent i = new Intent(Intent.ACTION_VIEW,
					      Uri.parse(linkUrl));
					          context.startActivity(i);
					       } catch (ActivityNotFoundException e) {
					   		Log.v("Review","failed to start activity of link url");
					       }
					}
				});
				return;
			}
		});
		
		dialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				s_clickResult = false;
				return;
			}
		});
		
		Dialog preLoadDialog =  dialog.create();
		preLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Posted to the UI thread, and it reads the flag only when the runnable runs,
				// after the button handler has set it.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Review","Review dialog is dissmissed.");
						// Example: review button gives "1", cancel button gives "0".
						String sendMsg = "0";
						if(s_clickResult){
							sendMsg = "1";
						}
						UnityPlayer.UnitySendMessage(s_gameObjectName, s_callBackFunctionName, sendMsg);
					}
				});
				
			}
		});
		preLoadDialog.show();
	}
}
// end of file
