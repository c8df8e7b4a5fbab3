/*
 * Sends app events to Facebook through an AppEventsLogger made for one app id. The constructor
 * initializes the SDK, builds the logger and becomes the static instance that the native entry
 * points forward to. Each log call only queues work on a single-thread executor, so logging
 * happens off the caller's thread and in the order the calls arrive. JSON event parameters are
 * flattened into a Bundle of string values before logging.
 */
package com.quaneno.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class AgeFacebookAnalytics {

    private static AgeFacebookAnalytics mInstance;

    /**
     * One worker thread keeps queued events in submission order.
     */
    private final ScheduledExecutorService mSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor();

    private String mPackageName;
    private boolean mEnableLog;
    private AppEventsLogger mLogger;

    /**
     * The SDK must be initialized before newLogger builds the logger for appId.
     */
    public AgeFacebookAnalytics (Context context, String packageName, String appId, boolean debug) {
        // The replaced instance's thread ends once its queued events are logged.
        if (mInstance != null) {
            mInstance.mSingleThreadExecutor.shutdown();
        }
        mInstance = this;

        mPackageName = packageName;
        mEnableLog = debug;
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.sdkInitialize(context);
        mLogger = AppEventsLogger.newLogger(context, appId);
    }
    private static AgeFacebookAnalytics getInstance() {
        return mInstance;
    }

    public static void nativeLogEvent(String event, String params) {
        AgeFacebookAnalytics obj = AgeFacebookAnalytics.getInstance();
        if (obj != null) {
            obj.logEvent(event, params);
        }
    }

    public static void nativeLogLevel(String level) {
        AgeFacebookAnalytics obj = AgeFacebookAnalytics.getInstance();
        if (obj != null) {
            obj.logLevel(level);
        }
    }

    /**
     * Returns at once; the JSON parsing and the logger call happen later on the executor thread.
     */
    public void logEvent(final String eventName, final String eventParams) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logMessage("logEvent: " + eventName + ": " + eventParams);
                Bundle params = parseJsonString(eventParams);
                mLogger.logEvent(eventName, params);
            }
        });
    }

    public void logLevel(final String level) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logMessage("logLevel: " + level);
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
                // A level is logged as the standard achieved-level event, with the level text as
                // its level parameter.
                mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
            }
        });
    }

    /**
     * Every value is stored as its toString form, so 3 becomes "3" and a nested object becomes its
     * JSON text. Text that fails to parse leaves the Bundle empty, and the event is still logged
     * without parameters.
     */
    private Bundle parseJsonString(String jsonString) {
        Bundle params = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    String value = json.get(key).toString();
                    params.putString(key, value);
                } catch (Exception e) {
                    logMessage("(EE) Getting value for key '" + key + "' error: " + e);
                }
            }
        } catch (Exception e) {
            logMessage("(EE) Error parsing: " + e);
        }

        return params;
    }

    private void logMessage(String message) {
        if (mEnableLog) {
            Log.i(mPackageName, "(FacebookAnalytics) " + message);
        }
    }

    /**
     * Both lifecycle hooks are empty, so calling them has no effect.
     */
    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }
}
