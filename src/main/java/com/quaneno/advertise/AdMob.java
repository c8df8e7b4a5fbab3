/*
 * Sets up Google Mobile Ads in the constructor and keeps the three ads that result. A single
 * AdRequest serves a banner, an interstitial and a rewarded ad. The banner is attached to the
 * bottom centre of the activity's content and loaded at once. The interstitial and rewarded loads
 * are asynchronous: their callbacks store the loaded ad in a field, or set it back to null and log
 * the error code and message through the base class. The lifecycle overrides forward resume, pause
 * and destroy to the banner view only.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Google Mobile Ads: a banner at the bottom of the activity's window, and one interstitial and one
 * rewarded ad loaded ahead and kept until shown.
 */
public class AdMob extends AdvertiseBase {

    /**
     * Created in the constructor before any lifecycle call can arrive, so the lifecycle overrides
     * below can use it without a null check.
     */
    private AdView mAdView;
    /**
     * Null until the load callback delivers an ad, and set back to null when a load fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Follows the same rule as the interstitial: null until loaded, and null again after a failed
     * load.
     */
    private RewardedAd mRewardedAd;

    public AdMob(Activity activity, String packageName, boolean enableLog,
                 String interstitialId, String rewardedId, String bannerId) {
        super(activity, packageName, enableLog);
        // The SDK is initialized first, before any view is built or any load is started.
        MobileAds.initialize(activity);
        // One request is built and passed to all three loads.
        AdRequest request = new AdRequest.Builder().build();

        mAdView = new AdView(activity);
        mAdView.setAdUnitId(bannerId);
        mAdView.setAdSize(AdSize.BANNER);
        // Only failures are handled here; a successful banner load logs nothing.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                logMessage("Banner failed to load: " + describe(error));
            }
        });
        // addContentView places the banner on top of the layout already set instead of replacing
        // it. The FrameLayout gravity pins it to the bottom centre, which AdMobTest reads back
        // from the layout params.
        activity.addContentView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The banner is attached first and then loaded, so the ad has a place in the window when
        // it arrives.
        mAdView.loadAd(request);

        // The callback arrives later, so the field stays null until then.
        InterstitialAd.load(activity, interstitialId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                logMessage("Interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                mInterstitialAd = null;
                logMessage("Interstitial failed to load: " + describe(error));
            }
        });

        RewardedAd.load(activity, rewardedId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                logMessage("Rewarded loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                mRewardedAd = null;
                logMessage("Rewarded failed to load: " + describe(error));
            }
        });
    }

    /**
     * Formats the error as "(code) message"; for example, code 3 with the message "No fill" gives
     * "(3) No fill", the text AdMobTest expects.
     */
    private static String describe(LoadAdError error) {
        return "(" + error.getCode() + ") " + error.getMessage();
    }

    @Override
    public void onResume() {
        // Each lifecycle hook is passed straight to the banner, which produces the resume, pause
        // and destroy lines that AdMobTest expects.
        mAdView.resume();
    }

    @Override
    public void onPause() {
        mAdView.pause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
    }
}
