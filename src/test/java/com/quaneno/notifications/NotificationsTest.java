/*
 * Starts the game before each test, then schedules local notifications through
 * NotificationHandler. It checks the alarm that Robolectric's AlarmManager shadow records, sends
 * that alarm's PendingIntent and inspects what NotificationManager shows. It also checks that no
 * close-system-dialogs broadcast was sent on resume, and that cancelling all clears both pending
 * alarms and shown notifications.
 */
package com.quaneno.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.quaneno.trickyblocks.Game;
import com.quaneno.trickyblocks.GameActivity;
import com.quaneno.trickyblocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;

/** Local notifications: scheduled through NotificationHandler, shown by NotificationPublisher. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * All three fields are set in startGame before each test.
     */
    private GameActivity mActivity;
    private ShadowAlarmManager mAlarms;
    private NotificationManager mNotifications;

    @Before
    public void startGame() {
        mActivity = Game.start().get();
        mAlarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        mNotifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Schedules through the handler, fires the alarm, and returns what was shown. */
    private Notification scheduleAndFire(String title, String message) throws Exception {
        // The clock is read before scheduling, so a 5-second delay should trigger at now + 5000
        // ms.
        long now = SystemClock.elapsedRealtime();
        // The title is passed as a string and the message as UTF-8 bytes; the delay is in seconds.
        NotificationHandler.scheduleNotification(title, message.getBytes(StandardCharsets.UTF_8), 5);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 5000, alarm.getTriggerAtMs());

        // Sending the PendingIntent stands for the alarm firing; idling then lets the publisher
        // post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one notification must be showing, so this helper is called first in any test
        // before others are posted.
        assertEquals(1, mNotifications.getActiveNotifications().length);
        return mNotifications.getActiveNotifications()[0].getNotification();
    }

    @Test
    public void aScheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
        Notification notification = scheduleAndFire("Come back", "Your blocks miss you");

        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your blocks miss you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification uses the default small icon and has a large icon set, and its content
        // intent opens GameActivity.
        assertEquals(R.drawable.ic_notification_small_default, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(GameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void resumingSendsNoCloseSystemDialogsBroadcastWhereTheSystemRejectsIt() {
        // The game has resumed once; Android 12 (S) and later, as here, reject the broadcast.
        for (Intent sent : shadowOf(mActivity.getApplication()).getBroadcastIntents()) {
            assertNotEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, sent.getAction());
        }
    }

    @Test
    public void anEmptyTitleLeavesNoTitle() throws Exception {
        Notification notification = scheduleAndFire("", "Just text");

        // An empty title leaves the title extra null instead of setting an empty string.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Just text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancellingAllClearsAlarmsAndShownNotifications() throws Exception {
        scheduleAndFire("Shown", "one");
        NotificationHandler.scheduleNotification("Pending", "two".getBytes(StandardCharsets.UTF_8), 60);
        NotificationHandler.scheduleNotification("Pending", "three".getBytes(StandardCharsets.UTF_8), 120);
        // The fired alarm is not counted, which leaves the two pending ones.
        assertEquals(2, mAlarms.getScheduledAlarms().size());

        NotificationHandler.cancelAllNotifications();

        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertEquals(0, mNotifications.getActiveNotifications().length);
    }
}
