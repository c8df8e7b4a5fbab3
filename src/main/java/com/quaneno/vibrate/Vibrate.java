/*
 * Plays fixed haptic patterns. The last constructed instance sits in a static field so the static
 * native methods can reach it; with no instance they report no support and do nothing.
 */
package com.quaneno.vibrate;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class Vibrate
{
    private boolean mSupported;
    private Vibrator mVibrator;

    private static Vibrate mInstance;

    public Vibrate(Context context) {
        mInstance = this;
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Support is fixed at construction: with no service or no hardware, every vibrate call
        // does nothing.
        mSupported = (mVibrator != null) && mVibrator.hasVibrator();
    }

    public static Vibrate getInstance() {
        return mInstance;
    }

    public static boolean nativeVibrateIsSupported() {
        Vibrate instance = getInstance();
        if (null != instance) {
            return instance.isSupported();
        }
        return false;
    }

    public boolean isSupported() {
        return mSupported;
    }

    public static void nativeVibrate(int type) {
        Vibrate instance = getInstance();
        if (null != instance) {
            instance.vibrate(type);
        }
    }

    /**
     * Patterns alternate off and on times in milliseconds from a 0 delay: type 0 gives two 100 ms
     * pulses, type 1 one 50 ms pulse, and type 2 pulses of 100, 100 and 150 ms; other types do
     * nothing.
     */
    public void vibrate(int type) {
        if (mSupported) {
            if (type == 0) {
                vibratePattern(new long[] { 0, 100, 50, 100 });
            } else if (type == 1) {
                vibratePattern(new long[] { 0, 50 });
            } else if (type == 2) {
                vibratePattern(new long[] { 0, 100, 50, 100, 50, 150 });
            }
        }
    }

    private void vibratePattern(long[] pattern) {
        // A repeat index of -1 plays the pattern once; API 26 and up take a VibrationEffect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            mVibrator.vibrate(pattern, -1);
        }
    }
}
