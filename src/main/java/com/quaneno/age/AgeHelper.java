/*
 * Gives native code static access to device and app facts, URL and clipboard actions, and a typed
 * key-value store kept in one SharedPreferences file. The data comes from the Activity handed to
 * init, which also serves as the Context, so init must run before any method that touches it. Each
 * typed getter first asks SharedPreferences for its own type; if the stored value has another type
 * it falls back to converting the raw value. Safe insets are held in a volatile array that some
 * other caller sets and reads as a whole.
 */
package com.quaneno.age;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

public class AgeHelper {

    /**
     * Name of the single preferences file that every getter, setter and deleteValueForKey opens,
     * always with MODE_PRIVATE.
     */
    private static final String PREFS_NAME = "AgePrefsFile";

    /**
     * Used only as the log tag, set from the init argument.
     */
    private static String mPackageName;
    /**
     * Taken from ApplicationInfo in init; it stays null if that lookup throws.
     */
    private static String mPackageId;
    /**
     * Serves both as the Activity and as the Context; it is null until init runs.
     */
    private static Activity mActivity;
    /**
     * The array is replaced, never changed in place, by setSafeInsets; volatile makes a new
     * reference visible to reader threads at once. It holds four values that start at zero.
     */
    static volatile int[] mSafeInsets = {0, 0, 0, 0};

    /**
     * If getApplicationInfo throws, only the error is logged: the Activity and tag are already
     * stored, and mPackageId keeps its previous value.
     */
    public static void init(Activity activity, String packageName) {
        mActivity = activity;
        mPackageName = packageName;
        try {
            mPackageId = activity.getApplicationInfo().packageName;
        } catch (Exception e) {
            Log.e(mPackageName, "Error getting package name: " + e);
        }
    }

    /**
     * Declared native, so its body lives in a loaded native library; calling it before that
     * library is registered throws UnsatisfiedLinkError.
     */
    public static native void runOnGameThread(Runnable runnable);

    public static String getPackageId() {
        return mPackageId;
    }

    public static String getPackageName() {
        return mPackageName;
    }

    /**
     * getPackageCodePath gives the file path of the installed APK.
     */
    public static String getApkPath() {
        return getContext().getPackageCodePath();
    }

    /**
     * The app-private internal files directory, as an absolute path.
     */
    public static String getStoragePath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String getOsVersion() {
        // Format is RELEASE.INCREMENTAL followed by " sdk " and the API level number.
        return Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL + " sdk " + Build.VERSION.SDK_INT;
    }

    public static String getVendorId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion() {
        // "n/a" is returned only when the lookup throws, for example before init when the Activity
        // is null.
        String version = "n/a";
        try {
            Activity activity = getActivity();
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getAppBuild() {
        String build = "n/a";
        try {
            Activity activity = getActivity();
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // getLongVersionCode joins versionCodeMajor and versionCode into one long, so the
            // result is that long as a decimal string.
            build = String.valueOf(PackageInfoCompat.getLongVersionCode(pInfo));
        } catch (Exception e) {
        }
        return build;
    }

    private static Activity getActivity() {
        return mActivity;
    }

    private static Context getContext() {
        return mActivity;
    }

    /**
     * True means only that startActivity did not throw. A string no app can handle raises
     * ActivityNotFoundException, which is caught, so the method returns false.
     */
    public static boolean openUrl(String urlString) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(mPackageName, "Url can't be opened: " + urlString);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // "text" is only the clip's label; the clipboard content is the argument.
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            Log.e(mPackageName, "Can't set text to Clipboard: " + text);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 when the Activity, WindowManager or Display is missing. Density is relative to
     * DENSITY_DEFAULT (160 dpi), so density 2.0 gives 320.
     */
    public static int getDPI() {
        if (mActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = mActivity.getWindowManager();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(dm);
                    // The cast truncates, so density 1.33 gives 212.8, which becomes 212.
                    return (int) (DisplayMetrics.DENSITY_DEFAULT * dm.density);
                }
            }
        }
        return -1;
    }

    /**
     * When the stored value has another type, getBoolean throws
     * ClassCastException and the raw value is converted: "true" gives true, any nonzero number
     * gives true, anything else gives defValue.
     */
    public static boolean getBoolForKey(String key, boolean defValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean result;

        try {
            result = settings.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            // getAll returns the raw stored object; a missing key yields null, which reaches the
            // last branch.
            Object v = settings.getAll().get(key);

            if (v instanceof String) {
                result = Boolean.parseBoolean(v.toString());
            } else if (v instanceof Integer) {
                result = (int) v != 0;
            } else if (v instanceof Float) {
                result = (float) v != 0;
            } else {
                result = defValue;
            }
        }

        return result;
    }

    /**
     * In the fallback, "42" gives 42, Float 3.9 truncates to 3, and true gives 1, but false gives
     * defValue, not 0. A string that is not an integer throws NumberFormatException out of this
     * method.
     */
    public static int getIntegerForKey(String key, int defValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int result;

        try {
            result = settings.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object v = settings.getAll().get(key);

            if (v instanceof String) {
                result = Integer.parseInt(v.toString());
            } else if (v instanceof Float) {
                result = (int) (float) v;
            } else if (v instanceof Boolean && (boolean) v) {
                result = 1;
            } else {
                result = defValue;
            }
        }

        return result;
    }

    /**
     * In the fallback, "1.5" gives 1.5, Integer 7 gives 7.0, and true gives 1.0, while false gives
     * defValue. A non-numeric string throws NumberFormatException to the caller.
     */
    public static float getFloatForKey(String key, float defValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float result;

        try {
            result = settings.getFloat(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object v = settings.getAll().get(key);

            if (v instanceof String) {
                result = Float.parseFloat(v.toString());
            } else if (v instanceof Integer) {
                result = (int) v;
            } else if (v instanceof Boolean && (boolean) v) {
                result = 1.0f;
            } else {
                result = defValue;
            }
        }

        return result;
    }

    /**
     * Doubles are stored as floats, so precision is lost: 0.1 saved by setDoubleForKey reads back
     * as 0.10000000149011612.
     */
    public static double getDoubleForKey(String key, double defValue) {
        return getFloatForKey(key, (float) defValue);
    }

    public static String getStringForKey(String key, String defValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String result;

        try {
            result = settings.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            // A stored value of another type is returned as its toString form, so Integer 5
            // becomes "5" and true becomes "true".
            result = settings.getAll().get(key).toString();
        }
        return result;
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a getter
     * called right after sees the new value.
     */
    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();                   // Commit the edits!
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();                   // Commit the edits!
    }

    public static void setFloatForKey(String key, float value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();                   // Commit the edits!
    }

    public static void setDoubleForKey(String key, double value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Narrowed to float to match getDoubleForKey, which reads the key with getFloat.
        editor.putFloat(key, (float) value);
        editor.apply();                   // Commit the edits!
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();                   // Commit the edits!
    }

    /**
     * After removal, every getter for this key returns the default the caller passes in.
     */
    public static void deleteValueForKey(String key) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();                   // Commit the edits!
    }

    public static boolean isScreenRound() {
        // Configuration.isScreenRound exists only from API 23; older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Configuration configuration = mActivity.getResources().getConfiguration();
            return configuration.isScreenRound();
        }

        return false;
    }

    /**
     * Stores the caller's array itself, not a copy, so getSafeInsets hands out that same object.
     */
    public static void setSafeInsets(int[] values) {
        mSafeInsets = values;
    }

    public static int[] getSafeInsets() {
        return mSafeInsets;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Tries ANDROID_ID (skipping the known shared emulator value), then the serial, then the telephony id.
    public static String getDeviceId() {
        try {
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                return androidId;
            }
        }
        catch (Exception e) { }

        // A serial equal to Build.UNKNOWN counts as absent, and the search moves on to the
        // telephony id.
        try {
            String serial = Build.SERIAL;
            if (serial != null && !Build.UNKNOWN.equals(serial)) {
                return serial;
            }
        }
        catch (Exception e) { }

        String telephonyId = getTelephonyDeviceId(mActivity);
        if(telephonyId != null && telephonyId != "" ) {
            return telephonyId;
        }

        // Empty string when none of the three sources gave a value.
        return "";
    }

    /**
     * Returns null when the telephony id is null or when reading it throws SecurityException, such
     * as when the phone-state permission is missing.
     */
    private static String getTelephonyDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || deviceId == "") {
                deviceId = null;
            }
        } catch(SecurityException e) { }

        return deviceId;
    }

    public static String getLangCode() {
        Configuration config = mActivity.getResources().getConfiguration();
        Locale currentLocale = config.locale;
        // getScript is empty when the locale has no script, so such locales fall through to the
        // language code.
        String script = currentLocale.getScript();

        if(script.equals("Hant"))
            return "zh-hant";

        if(script.equals("Hans"))
            return "zh-hans";

        // For example, zh-Hant-TW gives "zh-hant", while en-US gives "en".
        return currentLocale.getLanguage();
    }

    public static void terminateProcess() {
        Log.v(mPackageName, "terminateProcess is called. The process will be terminated.");
        // System.exit(0) stops the whole VM at once, so code after this call never runs.
        System.exit(0);
    }

}
