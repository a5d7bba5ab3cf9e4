/*
 * On activity creation, builds a socket factory from a default TLS context, passes it through
 * SSLSocketFactory_NoSSLv3.Builder, and installs the result as the process-wide HttpsURLConnection
 * default.
 */
package com.calvotor.sgn.sgnfw.common.nosslv3support;

import android.app.Activity;
import android.os.Bundle;

import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnCreate;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * onCreate時にSSLv3を除外したソケットファクトリをHttpsURLConnectionの既定に設定する。<br>
 */
public class SgnfwNoSSLv3ActivityPlugin extends ActivityPlugin implements CallbackOnCreate {

	Activity mActivity;

    /**
     * コンストラクタ.<br>
     * @param activityPluginHook
     */
    public SgnfwNoSSLv3ActivityPlugin(ActivityPluginHook activityPluginHook) {
        super(activityPluginHook);
		mActivity = activityPluginHook.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	SSLSocketFactory_NoSSLv3.Builder builder = new SSLSocketFactory_NoSSLv3.Builder();
    		SSLContext context = SSLContext.getInstance("TLS");
    		// Null arguments make the context use the platform's default key managers, trust
    		// managers and random source.
    		context.init(null, null, null);
    		builder.setOrgFactory(context.getSocketFactory());

    		// This is static, so it affects later HttpsURLConnection instances across the whole
    		// process, and each onCreate replaces the previous factory.
    		HttpsURLConnection.setDefaultSSLSocketFactory(builder.build());
        } catch (KeyManagementException e) {
        	// Failures are only printed, so the previous default factory stays and onCreate
        	// returns normally.
        	e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }

    }
}
