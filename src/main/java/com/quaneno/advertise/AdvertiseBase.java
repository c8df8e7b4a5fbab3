/*
 * Holds the activity, the log tag and the logging switch that every ad network wrapper shares, and
 * declares the three lifecycle hooks each wrapper must forward.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.util.Log;

/**
 * Base of the ad network wrappers that BaseActivity holds; it follows the activity's lifecycle.
 */
public abstract class AdvertiseBase {

    protected Activity mActivity;
    protected String mPackageName;
    protected boolean mEnableLog;

    public AdvertiseBase(Activity activity, String packageName, boolean enableLog) {
        mActivity = activity;
        mPackageName = packageName;
        mEnableLog = enableLog;
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * Logs at info level under the package-name tag, prefixed with the concrete class name (for
     * example "(AdMob) ..."), and only when logging is enabled.
     */
    protected void logMessage(String message) {
        if (mEnableLog) {
            Log.i(mPackageName, "(" + getClass().getSimpleName() + ") " + message);
        }
    }
}
