/*
 * Process-wide singleton that reads the app manifest's meta-data and builds every `ActivityPlugin`
 * subclass it names. Each plugin is registered under the callback interfaces its class declares.
 * The host activity forwards its lifecycle calls to the public methods, which fan them out to the
 * registered plugins in registration order. `Create` builds the instance once and scans for
 * plugins during construction. `Destroy` clears the instance, so the next `Create` scans again and
 * builds fresh plugin objects.
 */
package com.calvotor.sgn.sgnfw.common.actplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// アプリの@manifestのmeta-dataから jp.co.sega.sgn.common.actplugin. で始まる項目を探し
// 指定されたActivityPlugin派生クラスをロードして
// 実装しているCallbackインターフェースごとに登録する

public class ActivityPluginHook {
	private static ActivityPluginHook m_instance;
	private static String TAG = "ActivityPlugin";

	/**
	 * Only the first activity is kept; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static ActivityPluginHook Create(Activity activity) {
		if (m_instance == null) {
			m_instance = new ActivityPluginHook(activity);
		}
		return m_instance;
	}
	public static void Destroy() {
		if (m_instance != null) {
			m_instance.dispose();
		}
		m_instance = null;
	}
	/**
	 * Returns null before `Create` and after `Destroy`, and also inside plugin constructors during
	 * the first `Create`, since `m_instance` is assigned only after the constructor returns.
	 */
	public static ActivityPluginHook Instance() {
		return m_instance;
	}

	Activity mActivity;
	/**
	 * Keyed by the plugin's concrete class, and filled only for plugins whose construction
	 * succeeded.
	 */
	Map<Class, ActivityPlugin> pluginInstanceMap;
	/**
	 * Each callback list is in registration order, which follows the iteration order of the
	 * meta-data keys.
	 */
	List<CallbackOnCreate> onCreateList;
	List<CallbackOnStart> onStartList;
	List<CallbackOnRestart> onRestartList;
	List<CallbackOnResume> onResumeList;
	List<CallbackOnPause> onPauseList;
	List<CallbackOnStop> onStopList;
	List<CallbackOnDestroy> onDestroyList;
	List<CallbackOnActivityResult> onActivityResultList;
	List<CallbackOnLowMemory> onLowMemoryList;
	List<CallbackHandleIntent> handleIntentList;

	private ActivityPluginHook(Activity activity) {
		mActivity = activity;
		// The collections are created before `registerPlugins`, because registration adds to them.
		pluginInstanceMap = new HashMap<Class, ActivityPlugin>();
		onCreateList = new ArrayList<CallbackOnCreate>();
		onStartList = new ArrayList<CallbackOnStart>();
		onRestartList = new ArrayList<CallbackOnRestart>();
		onResumeList = new ArrayList<CallbackOnResume>();
		onPauseList = new ArrayList<CallbackOnPause>();
		onStopList = new ArrayList<CallbackOnStop>();
		onDestroyList = new ArrayList<CallbackOnDestroy>();
		onActivityResultList = new ArrayList<CallbackOnActivityResult>();
		onLowMemoryList = new ArrayList<CallbackOnLowMemory>();
		handleIntentList = new ArrayList<CallbackHandleIntent>();

		// Plugin constructors receive `this` here. Inside a constructor,
		// `getPluginInstanceForClass` sees only plugins that were built earlier in the scan.
		registerPlugins();
	}
	private void dispose() {
	}
	public Activity getActivity() {
		return mActivity;
	}
	/**
	 * Resolves the name with `Class.forName`. Returns null if the class is unknown (a stack trace
	 * is printed) or was never registered, for example because its constructor failed.
	 */
	public ActivityPlugin getPluginInstanceForClass(final String className) {
		Class cls;
		try {
			cls = Class.forName(className);
			if (pluginInstanceMap.containsKey(cls)) {
				return pluginInstanceMap.get(cls);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	private void registerPlugins() {
		PackageManager pm = mActivity.getPackageManager();
		ApplicationInfo appInfo = null;
		String packageName = mActivity.getPackageName();
		try {
			// Without `GET_META_DATA`, `metaData` would not be filled in.
			appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						// Only the key prefix matters. The value is a fully qualified class name,
						// for example a key ending in ".analytics" whose value is
						// "com.example.AnalyticsPlugin".
						if (key.startsWith("jp.co.sega.sgn.common.actplugin.")) {
							String className = bundle.getString(key);
							Log.i(TAG, "[" + key + "]=>[" + className + "]");
							// Surrounding spaces are removed, and blank values are skipped.
							className = className.trim();
							if (className.isEmpty())
								continue;
							Log.d(TAG, "plugin name=\"" + className + "\"");
							ActivityPlugin plugin;
							try {
								Class<ActivityPlugin> basecls = ActivityPlugin.class;
								Class<?> cls = Class.forName(className);
								// Classes that do not extend `ActivityPlugin` are logged and
								// skipped.
								if (basecls.isAssignableFrom(cls)) {
									try {
										Log.d(TAG, "Creating instance of class [" + className + "]");
										// Requires a public constructor taking
										// `ActivityPluginHook`. Otherwise `NoSuchMethodException`
										// is caught and the plugin is skipped, with nothing
										// registered.
										plugin = (ActivityPlugin) cls.getConstructor(ActivityPluginHook.class).newInstance(this);
										// ActivityPluginの各種interfaceに対応するクラスを登録する
										for (Class iface : plugin.getClass().getInterfaces()) {
											if (iface == CallbackOnCreate.class) {
												addCallbackOnCreate((CallbackOnCreate) plugin);
											} else if (iface == CallbackOnStart.class) {
												addCallbackOnStart((CallbackOnStart) plugin);
											} else if (iface == CallbackOnRestart.class) {
												addCallbackOnRestart((CallbackOnRestart) plugin);
											} else if (iface == CallbackOnResume.class) {
												addCallbackOnResume((CallbackOnResume) plugin);
											} else if (iface == CallbackOnPause.class) {
												addCallbackOnPause((CallbackOnPause) plugin);
											} else if (iface == CallbackOnStop.class) {
												addCallbackOnStop((CallbackOnStop) plugin);
											} else if (iface == CallbackOnDestroy.class) {
												addCallbackOnDestroy((CallbackOnDestroy) plugin);
											} else if (iface == CallbackOnActivityResult.class) {
												addCallbackOnActivityResult((CallbackOnActivityResult) plugin);
											} else if (iface == CallbackOnLowMemory.class) {
												addCallbackOnLowMemory((CallbackOnLowMemory) plugin);
											} else if (iface == CallbackHandleIntent.class) {
												addCallbackHandleIntent((CallbackHandleIntent) plugin);
											}
										}
										// A class named under two keys is built twice: both
										// instances keep their callbacks, and the map holds the
										// later one.
										pluginInstanceMap.put(cls, plugin);
									} catch (InstantiationException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (InvocationTargetException e) {
										e.printStackTrace();
									} catch (NoSuchMethodException e) {
										e.printStackTrace();
									}
								} else {
									Log.e(TAG, "Class [" + className + "] is not derived class of ActivityPlugin.");
								}
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// never reaches here
		}
	}

	// 以下Interface追加メソッド

	// CallbackOnCreate interface
	private ActivityPluginHook addCallbackOnCreate(CallbackOnCreate callback) {
		// Each add method appends without checking for duplicates.
		Log.d(TAG, "addCallbackOnCreate:" + callback.getClass().getName());
		onCreateList.add(callback);
		return this;
	}

	// CallbackOnStart interface
	private ActivityPluginHook addCallbackOnStart(CallbackOnStart callback) {
		Log.d(TAG, "addCallbackOnStart:" + callback.getClass().getName());
		onStartList.add(callback);
		return this;
	}

	// CallbackOnRestart interface
	private ActivityPluginHook addCallbackOnRestart(CallbackOnRestart callback) {
		Log.d(TAG, "addCallbackOnRestart:" + callback.getClass().getName());
		onRestartList.add(callback);
		return this;
	}

	// CallbackOnResume interface
	private ActivityPluginHook addCallbackOnResume(CallbackOnResume callback) {
		Log.d(TAG, "addCallbackOnResume:" + callback.getClass().getName());
		onResumeList.add(callback);
		return this;
	}

	// CallbackOnPause interface
	private ActivityPluginHook addCallbackOnPause(CallbackOnPause callback) {
		Log.d(TAG, "addCallbackOnPause:" + callback.getClass().getName());
		onPauseList.add(callback);
		return this;
	}

	// CallbackOnStop interface
	private ActivityPluginHook addCallbackOnStop(CallbackOnStop callback) {
		Log.d(TAG, "addCallbackOnStop:" + callback.getClass().getName());
		onStopList.add(callback);
		return this;
	}

	// CallbackOnDestroy interface
	private ActivityPluginHook addCallbackOnDestroy(CallbackOnDestroy callback) {
		Log.d(TAG, "addCallbackOnDestroy:" + callback.getClass().getName());
		onDestroyList.add(callback);
		return this;
	}

	// CallbackOnActivityResult interface
	private ActivityPluginHook addCallbackOnActivityResult(CallbackOnActivityResult callback) {
		Log.d(TAG, "addCallbackOnActivityResult:" + callback.getClass().getName());
		onActivityResultList.add(callback);
		return this;
	}

	// CallbackOnLowMemory interface
	private ActivityPluginHook addCallbackOnLowMemory(CallbackOnLowMemory callback) {
		Log.d(TAG, "addCallbackOnLowMemory:" + callback.getClass().getName());
		onLowMemoryList.add(callback);
		return this;
	}

	// CallbackHandleIntent interface
	private ActivityPluginHook addCallbackHandleIntent(CallbackHandleIntent callback) {
		Log.d(TAG, "addCallbackHandleIntent:" + callback.getClass().getName());
		handleIntentList.add(callback);
		return this;
	}

	// 以下Interfaceコールメソッド

	// onCreate関数をフック
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle method calls only the callbacks registered for it, in order; with none
		// registered it does nothing.
		for (CallbackOnCreate callback : onCreateList) {
			callback.onCreate(savedInstanceState);
		}
	}
	public void onStart() {
		for (CallbackOnStart callback : onStartList) {
			callback.onStart();
		}
	}
	public void onRestart() {
		for (CallbackOnRestart callback : onRestartList) {
			callback.onRestart();
		}
	}
	public void onResume() {
		for (CallbackOnResume callback : onResumeList) {
			callback.onResume();
		}
	}
	public void onPause() {
		for (CallbackOnPause callback : onPauseList) {
			callback.onPause();
		}
	}
	public void onStop() {
		for (CallbackOnStop callback : onStopList) {
			callback.onStop();
		}
	}
	public void onDestroy() {
		for (CallbackOnDestroy callback : onDestroyList) {
			callback.onDestroy();
		}
	}
	/**
	 * Stops at the first callback that returns true and returns true, so later callbacks are
	 * skipped; returns false if none claims the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for (CallbackOnActivityResult callback : onActivityResultList) {
			if (callback.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}
	public void onLowMemory() {
		for (CallbackOnLowMemory callback : onLowMemoryList) {
			callback.onLowMemory();
		}
	}
	/**
	 * Every registered callback receives the same intent, whatever the earlier callbacks did with
	 * it.
	 */
	public void handleIntent(Intent intent) {
		for (CallbackHandleIntent callback : handleIntentList) {
			callback.handleIntent(intent);
		}
	}
}
// end of file
