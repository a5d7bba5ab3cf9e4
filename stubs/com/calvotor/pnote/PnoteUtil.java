// Stand-in for the maker's push SDK (com.calvotor.pnote), whose push service is not here.
// handleIntent logs the push payload that a notification tap leaves in the intent's extras.
package com.calvotor.pnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PnoteUtil {
	private static final String TAG = "PnoteUtil";

	public static void handleIntent(Activity activity, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			Log.i(TAG, "push payload " + key + "=" + extras.get(key));
		}
	}
}
// end of file
