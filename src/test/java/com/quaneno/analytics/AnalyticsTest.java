/*
 * Drives the Firebase, Facebook and AppMetrica wrappers through their static native entry points
 * and checks what each library logs. It also checks how a launch intent's link becomes an
 * AppMetrica app-open report. Firebase and AppMetrica lines are read directly, but the Facebook
 * SDK creates events on its own thread, so facebookEvents polls that SDK's debug log. The last
 * test routes the Facebook SDK's executor through a single test thread so the deferred link fetch
 * can be awaited.
 */
package com.quaneno.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.quaneno.trickyblocks.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Analytics through the wrappers the game builds, and the launch link report. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void firebaseLogsEventsAndLevels() {
        Game.start();
        AgeFirebaseAnalytics.nativeLogEvent("menu", "start");
        // The level is passed as a string and comes back as the event parameter "event=7".
        AgeFirebaseAnalytics.nativeLogLevel("7");

        assertEquals(Arrays.asList("event event, category=menu, event=start", "event level, event=7"),
                Game.log("FirebaseAnalytics"));
    }

    /** The parameters of each app event that the Facebook SDK created, waiting for its thread. */
    private static List<JSONObject> facebookEvents(int count) throws Exception {
        // Each matching line is this prefix, then the JSON parameters, then one closing quote; the
        // substring removes both ends before parsing.
        String prefix = "Created app event '";
        // Polls every 20 ms for up to 10 seconds. It returns as soon as count events appear, or
        // whatever it has at the deadline, so a shortfall fails the size assertion instead of
        // hanging.
        for (long deadline = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            List<JSONObject> events = new ArrayList<>();
            for (String line : Game.log("FacebookSDK.AppEvents")) {
                if (line.startsWith(prefix)) events.add(new JSONObject(line.substring(prefix.length(), line.length() - 1)));
            }
            if (events.size() >= count || System.currentTimeMillis() > deadline) return events;
        }
    }

    @Test
    public void facebookFlattensJsonParamsAndLogsLevels() throws Exception {
        Game.start();
        // The SDK's own debug log shows each app event it creates.
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode plus APP_EVENTS logging makes the SDK log every event it creates; the finally
        // block turns debug mode off again for later tests.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        List<JSONObject> events;
        try {
            AgeFacebookAnalytics.nativeLogEvent("tutorial", "{\"step\":2,\"name\":\"intro\",\"extra\":{\"a\":1}}");
            // Malformed JSON still logs the event, just without parameters, as the assertion on
            // events.get(1) shows.
            AgeFacebookAnalytics.nativeLogEvent("broken", "{step");
            AgeFacebookAnalytics.nativeLogLevel("7");
            events = facebookEvents(3);
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
        }

        assertEquals(3, events.size());
        assertEquals("tutorial", events.get(0).getString("_eventName"));
        // Top-level values are turned into strings: the number 2 becomes "2", and the nested
        // object is kept as its JSON text.
        assertEquals("2", events.get(0).getString("step"));
        assertEquals("intro", events.get(0).getString("name"));
        assertEquals("{\"a\":1}", events.get(0).getString("extra"));
        assertEquals("broken", events.get(1).getString("_eventName"));
        assertFalse(events.get(1).has("step"));
        // A level is logged as the standard level-achieved event, with the level in fb_level.
        assertEquals("fb_mobile_level_achieved", events.get(2).getString("_eventName"));
        assertEquals("7", events.get(2).getString("fb_level"));
    }

    @Test
    public void appMetricaReportsEventsPurchasesAndFlushes() {
        Game.start();
        Locale display = Locale.getDefault(Locale.Category.DISPLAY);
        // The display locale is switched to Japan so that the currency fallback shows as JPY; the
        // finally block restores the saved locale.
        Locale.setDefault(Locale.Category.DISPLAY, Locale.JAPAN);
        try {
            AgeAppMetricaAnalytics.nativeLogEvent("win", "{\"level\":3}");
            AgeAppMetricaAnalytics.nativeLogPurchase("gems", "1.99", "USD");
            AgeAppMetricaAnalytics.nativeLogPurchase("coins", "free", "EUR");
            AgeAppMetricaAnalytics.nativeLogPurchase("stars", "2.5", "not a currency");
            AgeAppMetricaAnalytics.nativeFlushBuffer();
        } finally {
            Locale.setDefault(Locale.Category.DISPLAY, display);
        }

        // Every purchase line ends with quantity 1 and this payload.
        String payload = ", quantity=1, payload={\"source\":\"Google Play\"}";
        List<String> lines = Game.log("AppMetrica");
        // Prices are in micros: "1.99" gives 1990000 and the unparseable "free" gives 0. The
        // invalid code "not a currency" falls back to the display locale's currency, JPY, with 2.5
        // giving 2500000. Only the last five lines are compared, because earlier AppMetrica lines
        // may come from startup.
        assertEquals(Arrays.asList("event: win {\"level\":3}",
                "revenue: 1990000 USD, product=gems" + payload,
                "revenue: 0 EUR, product=coins" + payload,
                "revenue: 2500000 JPY, product=stars" + payload,
                "events buffer sent"), lines.subList(lines.size() - 5, lines.size()));
    }

    @Test
    public void aLaunchLinkIsReportedAsAnAppOpen() {
        // The game is started by a VIEW intent whose URL should be reported as an app open.
        Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/level/3")));

        assertTrue(Game.log("AppMetrica").contains("app open: https://example.com/level/3"));

        // App link data with no target URL starts the game and reports no second app open.
        Game.start(new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", new Bundle()));
        // The app-open count stays at one, so the empty al_applink_data bundle added nothing.
        assertEquals(1, Game.log("AppMetrica").stream().filter(line -> line.startsWith("app open")).count());
    }

    @Test
    public void withoutALinkTheDeferredLinkIsFetchedAndOfflineNothingIsReported() throws Exception {
        // The Facebook SDK's background work goes to a thread of the test's, so its end can be awaited.
        Executor executor = FacebookSdk.getExecutor();
        ExecutorService background = Executors.newSingleThreadExecutor();
        List<Class<?>> submitted = new CopyOnWriteArrayList<>();
        // Records the enclosing class of every submitted task, then runs the task on the single
        // test thread.
        FacebookSdk.setExecutor(task -> {
            submitted.add(task.getClass().getEnclosingClass());
            background.execute(task);
        });
        try {
            Game.start();
            background.shutdown();
            // Shutting down and then awaiting termination ensures every task submitted during
            // start has finished before the log is checked.
            assertTrue(background.awaitTermination(30, TimeUnit.SECONDS));
        } finally {
            FacebookSdk.setExecutor(executor);
        }

        // A task declared inside AppLinkData was submitted, which shows that the deferred link
        // fetch started.
        assertTrue(submitted.contains(AppLinkData.class));
        for (String line : Game.log("AppMetrica")) {
            // With no deferred link returned, no referral or app-open line may appear.
            assertFalse(line, line.startsWith("referral") || line.startsWith("app open"));
        }
    }
}
