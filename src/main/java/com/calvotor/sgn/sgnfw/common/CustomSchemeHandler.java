/*
 * Queues the intents passed to handleIntent. analyzeCustomScheme then scans them on a background
 * thread, and each ACTION_VIEW intent with a scheme adds its data URI to a semicolon-delimited
 * list in SharedPreferences. isReady turns true when a scan ends, or at once if nothing was
 * queued. onPause sets it back to false, so after a pause it stays false until analyzeCustomScheme
 * runs again. A URI is added only if it is not already in the stored list and has not already been
 * recorded in this object's in-memory set.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackHandleIntent;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnPause;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomSchemeHandler extends ActivityPlugin implements CallbackOnPause, CallbackHandleIntent {

    private static String TAG = "CustomSchemeHandler";
    public final String DEFAULT_PREFS_KEY = "SgnfwCustomScheme";
    public final String DEFAULT_DELIMITER = ";";

    private Activity mActivity;
    private Context mContext;
    private boolean mReady;
    private List<Intent> mIntentList;
    private Set<String> mProcessedSchemeSet;

    public CustomSchemeHandler(ActivityPluginHook hook) {
        super(hook);
        mActivity = hook.getActivity();
        mContext = mActivity.getApplicationContext();
        mIntentList = new ArrayList<Intent>();
        mProcessedSchemeSet = new HashSet<String>();
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void onPause() {
        mReady = false;
    }

    public void handleIntent(Intent intent) {
        // cloneFilter copies only the action, data, type, component and categories and drops
        // extras, which covers everything the scan reads.
        mIntentList.add(intent.cloneFilter());
    }

    public boolean analyzeCustomScheme() {
        if (mIntentList.size() > 0) {
            // The array is a snapshot, so the mIntentList.clear() below and any intents added
            // while the thread runs do not change what the thread iterates.
            final Intent[] intentList_f = new Intent[mIntentList.size()];
            for (int i = 0; i < mIntentList.size(); i++) {
                intentList_f[i] = mIntentList.get(i);
            }
            new Thread(
                new Runnable() {
                    public void run() {
                        intentLoop:
                        for (Intent intent : intentList_f) {
                            DebugLog.i(TAG, "action=" + intent.getAction());
                            // Non-VIEW intents and intents with no data URI are skipped without
                            // touching the stored list.
                            if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW)) { continue; }
                            DebugLog.i(TAG, "scheme=" + intent.getScheme());
                            if (intent.getScheme() == null) { continue; }
                            DebugLog.i(TAG, "scheme match; processing");
                            String scheme = intent.getDataString();
                            if (mProcessedSchemeSet.contains(scheme)) {
                                DebugLog.i(TAG, "scheme already processed.");
                                continue;
                            }
                            String schemeListString = getSchemeListString();
                            // split takes a regex, but ";" is matched literally, and the loop
                            // below checks the stored list even when the in-memory set has been
                            // lost.
                            String[] schemeArray = schemeListString.split(DEFAULT_DELIMITER);
                            for (String s : schemeArray) {
                                if (s.equals(scheme)) {
                                    DebugLog.i(TAG, "scheme already exists.");
                                    continue intentLoop;
                                }
                            }
                            if (!schemeListString.isEmpty()) {
                                schemeListString = schemeListString + DEFAULT_DELIMITER;
                            }
                            schemeListString += scheme;
                            // The list is written back after each new URI, so earlier additions
                            // from this scan are already stored if a later one throws.
                            setSchemeListString(schemeListString);
                            mProcessedSchemeSet.add(scheme);
                        }
                        mReady = true;
                    }
                }
            ).start();
            mIntentList.clear();
        } else {
            // With nothing queued the handler is ready at once, and the method returns true on
            // both paths.
            mReady = true;
        }

        return true;
    }

    public String getSchemeListString() {
        String schemeListString = "";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesKey(), Context.MODE_PRIVATE);
        try {
            // The stored value is URI-encoded as a whole string and decoded here, so the
            // delimiters come back as plain semicolons.
            schemeListString = Uri.decode(sharedPreferences.getString(Uri.encode(DEFAULT_PREFS_KEY), Uri.encode("")));
        } catch (ClassCastException e) { }
        return schemeListString;
    }

    public void setSchemeListString(String schemeListString) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Uri.encode(DEFAULT_PREFS_KEY), Uri.encode(schemeListString));
        DebugLog.i(TAG, "put{\"" +DEFAULT_PREFS_KEY + "\":\"" + schemeListString + "\"}");
        // commit writes synchronously before it returns, and when called from analyzeCustomScheme
        // it runs on the worker thread.
        editor.commit();
    }

    public String getPreferencesKey()
    {
        // For package com.example.app the preferences file is named
        // "com.example.app.v2.playerprefs".
        return mActivity.getPackageName() + ".v2.playerprefs";
    }
}
