/*
 * Starts the game so Vibrate has its instance, then calls the static nativeVibrate with types 0, 1
 * and 2 and reads each pattern back from Robolectric's shadow of the system vibrator, checking
 * that type 3 starts nothing.
 */
package com.quaneno.vibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.quaneno.trickyblocks.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** Vibration through the helper the game builds. */
@RunWith(RobolectricTestRunner.class)
public class VibrateTest {

    @Test
    public void eachTypePlaysItsPatternAndOthersNothing() {
        Vibrator vibrator = (Vibrator) Game.start().get().getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator shadow = shadowOf(vibrator);
        assertTrue(Vibrate.nativeVibrateIsSupported());

        Vibrate.nativeVibrate(0);
        assertArrayEquals(new long[] {0, 100, 50, 100}, shadow.getPattern());
        Vibrate.nativeVibrate(1);
        assertArrayEquals(new long[] {0, 50}, shadow.getPattern());
        Vibrate.nativeVibrate(2);
        assertArrayEquals(new long[] {0, 100, 50, 100, 50, 150}, shadow.getPattern());

        // Cancelling first clears the vibration type 2 started, so isVibrating can only turn true
        // if type 3 plays.
        vibrator.cancel();
        Vibrate.nativeVibrate(3);
        assertFalse(shadow.isVibrating());
    }
}
