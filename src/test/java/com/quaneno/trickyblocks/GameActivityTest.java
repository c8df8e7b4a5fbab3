/*
 * Boots GameActivity through Game.start and checks what startup leaves behind: the name and id
 * AgeHelper reports, a Vibrate instance, a set static mInstance in five helper classes, and a
 * Default_Channel notification channel. A second test hands a result for request code 42 back to
 * the activity and expects one log line under the TrickyBlocks tag naming
 * GameCenter.nativeOnActivityResult with the same activity, code, result and data.
 */
package com.quaneno.trickyblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaneno.age.AgeHelper;
import com.quaneno.analytics.AgeAppMetricaAnalytics;
import com.quaneno.analytics.AgeFacebookAnalytics;
import com.quaneno.analytics.AgeFirebaseAnalytics;
import com.quaneno.inapp.InApp;
import com.quaneno.remoteconfig.RemoteConfig;
import com.quaneno.vibrate.Vibrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

/** The start: the game comes up under Robolectric with the engine stand-in, and runs its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsItsHelpersAndRunsItsLifecycle() throws Exception {
        ActivityController<GameActivity> controller = Game.start();
        GameActivity activity = controller.get();

        assertEquals("TrickyBlocksJava", AgeHelper.getPackageName());
        assertEquals("com.quaneno.trickyblocks", AgeHelper.getPackageId());
        assertNotNull(Vibrate.getInstance());
        for (Class<?> helper : new Class<?>[] {RemoteConfig.class, InApp.class, AgeFirebaseAnalytics.class,
                AgeFacebookAnalytics.class, AgeAppMetricaAnalytics.class}) {
            // Reflection reaches mInstance whatever its access; get(null) reads it as a static
            // field, and the class name labels whichever helper fails.
            Field instance = helper.getDeclaredField("mInstance");
            instance.setAccessible(true);
            assertNotNull(helper.getName(), instance.get(null));
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("Default_Channel"));

        // Each controller call moves the activity one lifecycle step in this order, and the resume
        // after the first pause checks that it can come back.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void activityResultsReachTheGameCenter() {
        GameActivity activity = Game.start().get();
        Intent request = new Intent("com.quaneno.SIGN_IN");
        activity.startActivityForResult(request, 42);
        Intent data = new Intent("result");

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        // The -1 is Activity.RESULT_OK, and singletonList means any other line logged under this
        // tag fails the test.
        assertEquals(Collections.singletonList("GameCenter.nativeOnActivityResult(" + activity + ", 42, -1, " + data + ")"),
                Game.log("TrickyBlocks"));
    }
}
