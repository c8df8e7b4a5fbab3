/*
 * Wraps the AppMetrica SDK for native callers. The constructor activates the SDK with the API key
 * and crash settings, turns on activity tracking and records itself as the static instance. The
 * static native methods forward events, purchases and buffer flushes to that instance, and they
 * drop calls made before any instance exists. Purchase prices arrive as text and are turned into
 * micros with a currency before reporting.
 */
package com.quaneno.analytics;

import android.app.Application;
import android.util.Log;

import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;
import java.util.Locale;

public class AgeAppMetricaAnalytics {

    /**
     * Most recently constructed instance; a later construction replaces it.
     */
    private static AgeAppMetricaAnalytics mInstance;

    private String mPackageName;
    private boolean mEnableLog;

    public AgeAppMetricaAnalytics (Application application, String packageName, String apiKey, boolean debug,
            boolean enableCrashReporting, boolean enableNDKCrashReporting)
    {
        mInstance = this;

        mPackageName = packageName;
        mEnableLog = debug;

        // Crash and native-crash reporting are set here and cannot be changed after activation.
        // Creating an extended library configuration.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(apiKey)
          .withCrashReporting(enableCrashReporting)
          .withNativeCrashReporting(enableNDKCrashReporting)
          .build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(application, config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(application);
    }

    private static AgeAppMetricaAnalytics getInstance() {
        return mInstance;
    }

    /**
     * Calls before construction are dropped silently because the instance is null.
     */
    public static void nativeLogEvent(String event, String data) {
        AgeAppMetricaAnalytics obj = AgeAppMetricaAnalytics.getInstance();
        if (obj != null) {
            obj.logEvent(event, data);
        }
    }

    public static void nativeLogPurchase(String event, String data, String currency) {
        AgeAppMetricaAnalytics obj = AgeAppMetricaAnalytics.getInstance();
        if (obj != null) {
            obj.logPurchase(event, data, currency);
        }
    }

    public static void nativeFlushBuffer() {
        AgeAppMetricaAnalytics obj = AgeAppMetricaAnalytics.getInstance();
        if (obj != null) {
            obj.logFlushBuffer();
        }
    }

    /**
     * Event parameters are passed to AppMetrica as the raw string, unchanged.
     */
    public void logEvent(String eventName, String eventParams) {
        logMessage("logEvent: " + eventName + " data: " + eventParams);
        YandexMetrica.reportEvent(eventName, eventParams);
    }

    public void logPurchase(String eventName, String eventParams, String currency) {
        logMessage("logPurchase: " + eventName + " revenue: " + eventParams + " " + currency);
        try {
            double priceValue;
            try {
                // A price that is not a number is reported as 0 instead of aborting the purchase.
                priceValue = Double.parseDouble(eventParams);
            } catch (Exception e) {
                priceValue = 0;
            }

            Currency curr;
            try {
                curr = Currency.getInstance(currency);
            } catch (Exception e) {
                // Reached when the code is not a valid ISO 4217 code. If the display locale has no
                // country, this call throws too, and the outer catch only logs the error.
                curr = Currency.getInstance(Locale.getDefault(Locale.Category.DISPLAY));
            }

            // Micros are the price times one million, rounded, so "1.99" becomes 1990000. The
            // event name becomes the product id, and the quantity is always 1.
            Revenue revenue = Revenue.newBuilderWithMicros(Math.round(priceValue * 1000000), curr)
                    .withProductID(eventName)
                    .withQuantity(1)
                    .withPayload("{\"source\":\"Google Play\"}")
                    .build();
            YandexMetrica.reportRevenue(revenue);
        } catch (Exception e) {
            logMessage("logPurchase error: " + e);
        }
    }

    public void logFlushBuffer() {
        logMessage("logFlushBuffer");
        // Asks the SDK to send events it has buffered now, instead of waiting for its own
        // schedule.
        YandexMetrica.sendEventsBuffer();
    }

    private void logMessage(String message) {
        if (mEnableLog) {
            Log.i(mPackageName, "(AppMetricaAnalytics) " + message);
        }
    }
}
