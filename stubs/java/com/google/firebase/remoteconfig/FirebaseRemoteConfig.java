/*
 * Stand-in for Firebase Remote Config, which no registry here serves. The service is the static
 * map of published values below, empty unless a test's own call publishes a value; a fetch
 * activates what is published there, never throttled.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> sPublished = new HashMap<>();

    /** Values are kept as text, as the service sends them, and converted when read. */
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();

    /** For a test only: publishes a value on the service. */
    public static void publish(String key, String value) {
        sPublished.put(key, value);
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            mDefaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Task<>(null);
    }

    /** Completes with true when the published values changed the active ones. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !mActive.equals(sPublished);
        mActive.clear();
        mActive.putAll(sPublished);
        return new Task<>(changed);
    }

    public String getString(String key) {
        String value = mActive.get(key);
        if (value == null) {
            value = mDefaults.get(key);
        }
        return value == null ? "" : value;
    }

    /**
     * Only 1 and true count here; the library also takes t, yes, y and on.
     */
    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
