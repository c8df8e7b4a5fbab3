/*
 * Game activity that loads the native TrickyBlocks library when the class loads. After the base
 * setup it turns on the game center, Firebase, Facebook and AppMetrica analytics, and AdMob ads,
 * using ids read from string resources.
 */
package com.quaneno.trickyblocks;

import android.content.res.Resources;
import android.os.Bundle;

public class GameActivity extends BaseActivity
{
    static {
        System.loadLibrary("TrickyBlocks");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createGameCenter();

        createFirebaseAnalytics();

        Resources res = getResources();

        createFacebookAnalytics(res.getString(R.string.facebook_app_id));
        createAppMetricaAnalytics(res.getString(R.string.AppMetricaKey));

        createAdMob(res.getString(R.string.AdMobAdInterstitialId),
                    res.getString(R.string.AdMobAdRewardedId),
                    res.getString(R.string.AdMobAdBannerId));
    }
}
