/*
 * Starts the game and calls AgeHelper's static methods, checking the results against Robolectric's
 * environment. The tests cover typed preferences and reading a stored value as another type, app
 * and display info, the language code for each locale qualifier, the device id and its fallback,
 * opening a URL, and the clipboard.
 */
package com.quaneno.age;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.quaneno.trickyblocks.Game;
import com.quaneno.trickyblocks.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device, app, preference and system helpers that the engine calls, on the started game. */
@RunWith(RobolectricTestRunner.class)
public class AgeHelperTest {

    @Test
    public void preferencesKeepEachTypeAndConvertBetweenStoredTypes() {
        // Every test starts the game before its first AgeHelper call.
        Game.start();
        AgeHelper.setBoolForKey("bool", true);
        AgeHelper.setIntegerForKey("int", 7);
        AgeHelper.setFloatForKey("float", 3.9f);
        AgeHelper.setDoubleForKey("double", 0.25);
        AgeHelper.setStringForKey("string", "true");

        assertTrue(AgeHelper.getBoolForKey("bool", false));
        assertEquals(7, AgeHelper.getIntegerForKey("int", 0));
        assertEquals(3.9f, AgeHelper.getFloatForKey("float", 0), 0);
        assertEquals(0.25, AgeHelper.getDoubleForKey("double", 0), 0);
        assertEquals("true", AgeHelper.getStringForKey("string", ""));

        // Reads across types: the string "true" reads as bool true, float 3.9 reads as int 3 (cut
        // off, not rounded to 4), int 7 reads as 7f and as "7", and bool true reads as int 1.
        assertTrue(AgeHelper.getBoolForKey("string", false));
        assertEquals(3, AgeHelper.getIntegerForKey("float", 0));
        assertEquals(7f, AgeHelper.getFloatForKey("int", 0), 0);
        assertEquals(1, AgeHelper.getIntegerForKey("bool", 0));
        assertEquals("7", AgeHelper.getStringForKey("int", ""));

        AgeHelper.deleteValueForKey("int");
        // After the key is deleted, the caller's default comes back, here -1.
        assertEquals(-1, AgeHelper.getIntegerForKey("int", -1));
    }

    @Test
    public void deviceAndAppInfoComeFromTheManifestAndDisplay() {
        // The xhdpi qualifier gives a density of 320 dpi, which getDPI is expected to return.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Game.start();

        assertEquals("com.quaneno.trickyblocks", AgeHelper.getPackageId());
        // getPackageName returns the same string that tags the AdMob log lines, not the
        // application id that getPackageId returns.
        assertEquals("TrickyBlocksJava", AgeHelper.getPackageName());
        assertEquals("0.6.1", AgeHelper.getAppVersion());
        assertEquals("610", AgeHelper.getAppBuild());
        assertEquals(320, AgeHelper.getDPI());
        assertEquals(Build.VERSION.SDK_INT, AgeHelper.getSDKVersion());
    }

    @Test
    public void theLanguageCodeNamesChineseScripts() {
        // Each pair is a resource qualifier and the expected code. Traditional and Simplified
        // Chinese keep their script as "zh-hant" and "zh-hans", while a region-only locale such as
        // Canadian French gives just "fr".
        String[][] cases = {{"b+zh+Hant", "zh-hant"}, {"b+zh+Hans", "zh-hans"}, {"fr-rCA", "fr"}};
        for (String[] locale : cases) {
            RuntimeEnvironment.setQualifiers(locale[0]);
            // The game is restarted for each qualifier so that the new locale takes effect.
            Game.start();
            assertEquals(locale[1], AgeHelper.getLangCode());
        }
    }

    @Test
    public void theDeviceIdSkipsTheSharedEmulatorIdAndTheHiddenSerial() {
        GameActivity activity = Game.start().get();

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AgeHelper.getDeviceId());
        // With this ANDROID_ID, getDeviceId returns an empty string instead of passing the value
        // through as it did with "a1b2c3".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Here the serial is hidden as "unknown" and no phone state is granted, so there is no id.
        assertEquals("", AgeHelper.getDeviceId());
    }

    @Test
    public void openUrlStartsAViewAndSaysWhenItCant() {
        GameActivity activity = Game.start().get();

        // openUrl returns true after starting an ACTION_VIEW intent whose data is the URL.
        assertTrue(AgeHelper.openUrl("https://example.com/help"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/help", started.getDataString());

        // A device with no app for the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on and no handler for the link, openUrl returns false; the test
        // would fail if it threw instead.
        assertFalse(AgeHelper.openUrl("https://example.com/help"));
    }

    @Test
    public void setClipboardPutsTheText() {
        GameActivity activity = Game.start().get();

        assertTrue(AgeHelper.setClipboard("level code 1234"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip.
        assertEquals("level code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
