/*
 * Stand-in for the AppMetrica (Yandex Metrica) SDK, which no registry here serves. Its service
 * can't be reached, so activation and each report are written as one log line, tag "AppMetrica".
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "AppMetrica";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate: apiKey=" + config.apiKey + ", crashReporting=" + config.crashReporting
                + ", nativeCrashReporting=" + config.nativeCrashReporting);
    }

    /** Sessions would be tracked from the activities' lifecycle; with no service, none is. */
    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.i(TAG, "event: " + eventName + " " + jsonValue);
    }

    public static void reportRevenue(Revenue revenue) {
        Log.i(TAG, "revenue: " + revenue.priceMicros + " " + revenue.currency.getCurrencyCode()
                + ", product=" + revenue.productID + ", quantity=" + revenue.quantity + ", payload=" + revenue.payload);
    }

    /**
     * Nothing is buffered here; AppMetrica would send its queued events now, this only logs.
     */
    public static void sendEventsBuffer() {
        Log.i(TAG, "events buffer sent");
    }

    public static void reportAppOpen(String deeplink) {
        Log.i(TAG, "app open: " + deeplink);
    }

    public static void reportReferralUrl(String referralUrl) {
        Log.i(TAG, "referral: " + referralUrl);
    }
}
