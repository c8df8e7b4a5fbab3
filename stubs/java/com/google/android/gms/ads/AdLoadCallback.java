/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here: every load is answered with no fill on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
