/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here: every load is answered with no fill on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** The banner's view; with no ad to show it draws nothing, and logs what reaches it. */
public class AdView extends View {
    private static final String TAG = "MobileAds";

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Loads with no unit id or size set; the SDK throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner " + mAdUnitId + " " + mAdSize + ": load");
        if (mAdListener != null) {
            LoadAdError.noFill(mAdListener);
        }
    }

    public void resume() {
        Log.i(TAG, "banner " + mAdUnitId + ": resume");
    }

    public void pause() {
        Log.i(TAG, "banner " + mAdUnitId + ": pause");
    }

    public void destroy() {
        Log.i(TAG, "banner " + mAdUnitId + ": destroy");
    }
}
