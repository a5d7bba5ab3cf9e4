/*
 * Forwards intents to PnoteUtil.handleIntent together with the hooked activity, which is taken
 * from the hook once in the constructor and reused by every method. The activity's own launch
 * intent is forwarded in onCreate. Each intent later passed to handleIntent is forwarded the same
 * way. getSenderID reads a string resource that is looked up by name at run time.
 */
package com.calvotor.sgn.appmodulekit.pnote;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.calvotor.pnote.PnoteUtil;
import com.calvotor.sgn.sgnfw.common.DebugLog;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackHandleIntent;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnCreate;

public class PnoteHandler extends ActivityPlugin implements CallbackOnCreate, CallbackHandleIntent {
    private static String TAG = "PnoteHandler";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Activity mActivity;

    public PnoteHandler(ActivityPluginHook hook) {
        super(hook);
        mActivity = hook.getActivity();
    }

    // functions of interfaces

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.i(TAG, "PnoteHandler.onCreate");
        PnoteUtil.handleIntent(mActivity, mActivity.getIntent());
    }

    // get senderID
    public String getSenderID()
    {
        Resources res = mActivity.getResources();
        // getIdentifier returns 0 when the package has no string resource named
        // gcm_defaultSenderId, and getString(0) then throws Resources.NotFoundException instead of
        // returning null.
        int resourceID = res.getIdentifier("gcm_defaultSenderId", "string", mActivity.getPackageName());
        String id = res.getString(resourceID);
        return id;
    }

    // configuration

    public class RegisterContext {
        public int _PLAY_SERVICES_RESOLUTION_REQUEST;
        /**
         * RegisterContext is an inner class, so creating one needs an enclosing PnoteHandler
         * instance, and it only stores the request code it is given.
         */
        public RegisterContext(int _request) {
            _PLAY_SERVICES_RESOLUTION_REQUEST = _request;
        }
    }


    @Override
    public void handleIntent(Intent i)
    {
        DebugLog.i(TAG, "PnoteHandler.handleIntent");
        PnoteUtil.handleIntent(mActivity, i);
    }
}
