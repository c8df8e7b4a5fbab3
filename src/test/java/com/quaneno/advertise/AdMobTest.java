/*
 * Starts the game under Robolectric and checks the AdMob banner from outside. The first test finds
 * the banner in the window's view tree, checks its bottom-centre gravity, drives the activity
 * through its lifecycle and compares the "MobileAds" log lines. The second test idles the main
 * looper so the load callbacks run, then counts one logged no-fill failure for each of the three
 * ad kinds.
 */
package com.quaneno.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.quaneno.trickyblocks.Game;
import com.quaneno.trickyblocks.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** AdMob as the game builds it from its resources, following the activity. */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {

    /**
     * The text that starts every "MobileAds" log line about this banner; it is compared as given.
     */
    private static final String BANNER = "banner ca-app-pub-0000000000000000/1000000003";

    /**
     * Searches the view tree depth first and returns the first AdView it finds, or null when there
     * is none. The search only goes into ViewGroups.
     */
    private static AdView findBanner(View view) {
        if (view instanceof AdView) return (AdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView banner = findBanner(((ViewGroup) view).getChildAt(i));
                if (banner != null) return banner;
            }
        }
        return null;
    }

    @Test
    public void theBannerSitsAtTheBottomAndFollowsTheActivity() {
        ActivityController<GameActivity> controller = Game.start();

        AdView banner = findBanner(controller.get().getWindow().getDecorView());
        assertNotNull(banner);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The expected log has a resume before the first explicit pause, so the started activity
        // has already resumed once. stop adds no line because the wrapper has no stop hook.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList(BANNER + " 320x50: load", BANNER + ": resume", BANNER + ": pause",
                BANNER + ": resume", BANNER + ": pause", BANNER + ": destroy"), Game.log("MobileAds"));
    }

    @Test
    public void noFillAnswersAreLogged() {
        Game.start();
        // Runs the queued load callbacks so that their failure lines are in the log before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> lines = Game.log("TrickyBlocksJava");
        for (String ad : new String[] {"Banner", "Interstitial", "Rewarded"}) {
            // The "(AdMob)" prefix comes from logMessage and "(3) No fill" from describe; each ad
            // must fail exactly once.
            assertEquals(ad, 1, lines.stream().filter(line -> line.equals("(AdMob) " + ad + " failed to load: (3) No fill")).count());
        }
    }
}
