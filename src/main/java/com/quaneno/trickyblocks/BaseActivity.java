/*
 * Base activity that builds the app's shared services when it is created and offers create methods
 * that let subclasses opt into a game center, analytics and AdMob ads. Optional services stay null
 * until their create method runs, so each lifecycle and result callback checks for null before
 * forwarding. Subclasses call the create methods from their own onCreate after super.onCreate.
 * onDestroy releases the in-app and ad objects.
 */
package com.quaneno.trickyblocks;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.quaneno.advertise.AdMob;
import com.quaneno.advertise.AdvertiseBase;
import com.quaneno.age.AgeActivity;
import com.quaneno.age.AgeHelper;
import com.quaneno.analytics.AgeAppMetricaAnalytics;
import com.quaneno.analytics.AgeFacebookAnalytics;
import com.quaneno.analytics.AgeFirebaseAnalytics;
import com.quaneno.gamecenter.GameCenter;
import com.quaneno.inapp.InApp;
import com.quaneno.notifications.NotificationHandler;
import com.quaneno.remoteconfig.RemoteConfig;
import com.quaneno.social.Share;
import com.quaneno.vibrate.Vibrate;
import com.yandex.metrica.YandexMetrica;

public abstract class BaseActivity extends AgeActivity
{
    /**
     * Optional; set only by createGameCenter, and receives activity results while set.
     */
    private GameCenter mGameCenter;
    private AgeFirebaseAnalytics mFirebaseAnalytics;
    private AgeFacebookAnalytics mFacebookAnalytics;
    private AgeAppMetricaAnalytics mAppMetricaAnalytics;
    /**
     * Set by createAdMob; resume, pause and destroy reach it only while it is non-null.
     */
    private AdvertiseBase mAdvertise;
    private RemoteConfig mConfig;
    private Share mShare;
    private Vibrate mVibrator;
    private InApp mInApp;

    /**
     * Every service starts null; the shared ones are filled in onCreate, the rest only by their
     * create methods.
     */
    public BaseActivity() {
        mGameCenter = null;
        mFirebaseAnalytics = null;
        mFacebookAnalytics = null;
        mAppMetricaAnalytics = null;
        mAdvertise = null;
        mConfig = null;
        mShare = null;
        mVibrator = null;
        mInApp = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One resource string serves as the tag for the helper and for the services built here.
        String tag = getResources().getString(R.string.PackageTag);
        AgeHelper.init(this, tag);

        mConfig = new RemoteConfig(this, tag, true);
        mShare = new Share(this, tag, true);
        mVibrator = new Vibrate(this);
        mInApp = new InApp(this, tag);
        mInApp.enableLog(true);

        NotificationHandler.init(this);
    }

    public void createGameCenter() {
        mGameCenter = new GameCenter();
    }

    protected void createFirebaseAnalytics() {
        String tag = AgeHelper.getPackageName();
        mFirebaseAnalytics = new AgeFirebaseAnalytics(this.getApplication(), tag, true);
    }

    // Intentionally does nothing.
    protected void createAppsFlyerAnalytics(String key, int appId) {
    }

    protected void createFacebookAnalytics(String appId) {
        String tag = AgeHelper.getPackageName();
        mFacebookAnalytics = new AgeFacebookAnalytics(this.getApplication(), tag, appId, true);
    }

    /**
     * Besides building the AppMetrica wrapper, reports how the app was opened. A link carried by
     * the launching activity is reported at once as an app open, if it has a target URI. Otherwise
     * a deferred link is fetched and reported, if present, as a referral URL.
     */
    protected void createAppMetricaAnalytics(String key) {
        String tag = AgeHelper.getPackageName();
        mAppMetricaAnalytics = new AgeAppMetricaAnalytics(this.getApplication(), tag, key, true, false, false);

        // A link on the launching intent counts as a direct open; without one, the deferred lookup
        // runs asynchronously and its callback may arrive after this method returns.
        final AppLinkData appLinkData = AppLinkData.createFromActivity(this);
        if (appLinkData != null) {
            if (appLinkData.getTargetUri() != null) {
                YandexMetrica.reportAppOpen(appLinkData.getTargetUri().toString());
            }
        } else {
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // The fetch may return nothing, or a link may lack a target URI; either case
                    // reports nothing.
                    if ((appLinkData != null) && (appLinkData.getTargetUri() != null)) {
                        YandexMetrica.reportReferralUrl(appLinkData.getTargetUri().toString());
                    }
                }
            });
        }
    }

    public void createAdMob(String interstitialId, String rewardedId, String bannerId) {
        String tag = AgeHelper.getPackageName();
        mAdvertise = new AdMob(this, tag, true, interstitialId, rewardedId, bannerId);
    }

    /**
     * Ads resume only if createAdMob was called; the notification handler is told on every resume.
     */
    public void onResume() {
        super.onResume();
        if (mAdvertise != null) {
            mAdvertise.onResume();
        }
        NotificationHandler.onResume(this);
    }

    public void onPause() {
        super.onPause();
        if (mAdvertise != null) {
            mAdvertise.onPause();
        }
    }

    /**
     * In-app and ad objects are released and nulled before the superclass teardown, so any later
     * callback skips them.
     */
    public void onDestroy() {
        if (mInApp != null) {
            mInApp.destroy();
            mInApp = null;
        }
        if (mAdvertise != null) {
            mAdvertise.onDestroy();
            mAdvertise = null;
        }
        super.onDestroy();
    }

    /**
     * Each result is offered to every service that exists; none of them consumes it or stops the
     * others.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGameCenter != null) {
            mGameCenter.onActivityResult(this, requestCode, resultCode, data);
        }
        if (mShare != null) {
            mShare.onActivityResult(requestCode, resultCode, data);
        }
        if (mInApp != null) {
            mInApp.onActivityResult(requestCode, resultCode, data);
        }
    }
}
