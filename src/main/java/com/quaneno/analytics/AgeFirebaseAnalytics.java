/*
 * Sends events to Firebase Analytics through the instance for the given Context. The constructor
 * stores itself as the static instance, and the static native methods forward to it, dropping
 * calls made before construction. Every category/event pair goes out under the single event name
 * "event", and every level goes out under "level".
 */
package com.quaneno.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AgeFirebaseAnalytics {

    private static AgeFirebaseAnalytics mInstance;

    private String mPackageName;
    private boolean mEnableLog;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AgeFirebaseAnalytics (Context context, String packageName, boolean debug) {
        mInstance = this;

        mPackageName = packageName;
        mEnableLog = debug;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    private static AgeFirebaseAnalytics getInstance() {
        return mInstance;
    }

    public static void nativeLogEvent(String category, String event) {
        AgeFirebaseAnalytics obj = AgeFirebaseAnalytics.getInstance();
        if (obj != null) {
            obj.logEvent(category, event);
        }
    }

    public static void nativeLogLevel(String level) {
        AgeFirebaseAnalytics obj = AgeFirebaseAnalytics.getInstance();
        if (obj != null) {
            obj.logLevel(level);
        }
    }

    public void logEvent(String category, String event) {
        logMessage("logEvent: " + category + ": " + event);
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("event", event);
        // Category and event travel as parameters of one fixed event name, so reports must filter
        // on these parameters.
        mFirebaseAnalytics.logEvent("event", bundle);
    }

    public void logLevel(String level) {
        logMessage("logLevel: " + level);
        Bundle bundle = new Bundle();
        // The level text is stored under the parameter key "event", not "level".
        bundle.putString("event", level);
        mFirebaseAnalytics.logEvent("level", bundle);
    }

    private void logMessage(String message) {
        if (mEnableLog) {
            Log.i(mPackageName, "(FirebaseAnalytics) " + message);
        }
    }
}
