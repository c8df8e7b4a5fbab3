/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here: every load is answered with no fill on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** There is no SDK to start; loads work without it. */
    public static void initialize(Context context) {
    }
}
