/*
 * Connects native code to Firebase Remote Config. Native code passes a JSON object of typed
 * defaults, such as {"volume":{"type":"int","value":3}}. Those values become Remote Config
 * defaults, a fetch-and-activate runs, and the same JSON shape comes back to native with each
 * value replaced by the active one; for example, 5 if the server sets volume to 5. The constructor
 * registers the instance that the static nativeFetch uses, and it gets a Remote Config handle only
 * when a FirebaseApp exists; without one, the later calls do nothing. setDefaults must run before
 * fetch, because fetch's completion reads the JSON that setDefaults stores.
 */
package com.quaneno.remoteconfig;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfig {

    private String mPackageName;
    private Activity mActivity;
    private boolean mEnableLog;

    /**
     * Holds the most recently constructed instance so the static native entry point can reach it.
     * A second construction replaces it.
     */
    private static RemoteConfig mInstance = null;

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * The parsed descriptor of keys, types and values. setDefaults writes it, and fetch's
     * completion replaces it with the updated copy.
     */
    private JSONObject mJson = null;

    public RemoteConfig(Activity activity, String packageName, boolean enableLog) {
        mInstance = this;
        mActivity = activity;
        mPackageName = packageName;
        mEnableLog = enableLog;

        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(activity);
        if (!firebaseApps.isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Debuggable builds set the minimum fetch interval to 0, so every fetch goes to the
            // server instead of using cached values.
            boolean isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (isDebug) {
                logMessage("(WW) Debug mode enabled!");
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            }
        } else {
            logMessage("(EE) RemoteConfig not available!");
        }
    }

    private static RemoteConfig getInstance() { return mInstance; }

    /**
     * Builds the defaults map from the descriptor. A key whose item cannot be read is logged and
     * skipped, and a key with an unlisted type is skipped silently. If the whole string fails to
     * parse, mJson keeps its previous value and an empty map is still submitted.
     */
    private void setDefaults(String jsonString) {
        if (mFirebaseRemoteConfig != null) {

            Map<String, Object> mapDefaultRemoteConfig = new HashMap<>();

            try {
                mJson = new JSONObject(jsonString);
                Iterator<String> keys = mJson.keys();

                while(keys.hasNext()) {
                    String key = keys.next();

                    try {
                        JSONObject item = (JSONObject) mJson.get(key);
                        String type = item.getString("type");

                        if (type.equals("bool")) {
                            mapDefaultRemoteConfig.put(key, item.getBoolean("value"));
                        } else if (type.equals("int")) {
                            mapDefaultRemoteConfig.put(key, item.getInt("value"));
                        } else if (type.equals("uint")) {
                            // "uint" is stored as a long so values above the int range, such as
                            // 3000000000, fit.
                            mapDefaultRemoteConfig.put(key, item.getLong("value"));
                        } else if (type.equals("float")) {
                            mapDefaultRemoteConfig.put(key, item.getDouble("value"));
                        } else if (type.equals("string")) {
                            mapDefaultRemoteConfig.put(key, item.getString("value"));
                        } else if (type.equals("json")) {
                            mapDefaultRemoteConfig.put(key, item.get("value"));
                        }
                    } catch (Exception e) {
                        logMessage("(EE) Getting value for key '" + key + "' error: " + e);
                    }
                }
            } catch (Exception e) {
                logMessage("(EE) Error parsing: " + e);
            }

            mFirebaseRemoteConfig.setDefaultsAsync(mapDefaultRemoteConfig);
        }
    }

    private void fetch() {
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                logMessage("(II) Config params " + ((updated) ? "updated" : "not updated"));
                            } else {
                                logMessage("Fetch failed");
                            }

                            // This block runs after both success and failure. After a failed
                            // fetch, the getters return the last activated or default values, so
                            // native code still receives a full set.
                            if (mJson != null) {
                                try {
                                    // Keys come from mJson while edits go to this copy, so the map
                                    // being iterated is never modified. The copy replaces mJson at
                                    // the end.
                                    JSONObject json = new JSONObject(mJson.toString());

                                    Iterator<String> keys = mJson.keys();

                                    while(keys.hasNext()) {
                                        String key = keys.next();

                                        try {
                                            JSONObject item = (JSONObject) json.get(key);
                                            String type = item.getString("type");

                                            if (type.equals("bool")) {
                                                item.put("value", mFirebaseRemoteConfig.getBoolean(key));
                                            } else if (type.equals("int")) {
                                                // The cast keeps the low 32 bits, so a server value
                                                // of 3000000000 arrives as -1294967296.
                                                item.put("value", (int)mFirebaseRemoteConfig.getLong(key));
                                            } else if (type.equals("uint")) {
                                                item.put("value", mFirebaseRemoteConfig.getLong(key));
                                            } else if (type.equals("float")) {
                                                // Narrowing to float can drop precision; 0.1 becomes
                                                // about 0.10000000149.
                                                item.put("value", (float)mFirebaseRemoteConfig.getDouble(key));
                                            } else if (type.equals("string")) {
                                                item.put("value", mFirebaseRemoteConfig.getString(key));
                                            } else if (type.equals("json")) {
                                                // A "json" value is read as a string and must parse
                                                // as a JSON object. A JSON array or invalid text is
                                                // logged, and the item keeps its default.
                                                String jsonString = mFirebaseRemoteConfig.getString(key);
                                                try {
                                                    JSONObject jsonItem = new JSONObject(jsonString);
                                                    item.put("value", jsonItem);
                                                } catch (Exception e) {
                                                    logMessage("(EE) Error parsing: " + e);
                                                }
                                            }
                                        } catch (Exception e) {
                                            logMessage("(EE) Getting value for key '" + key + "' error: " + e);
                                        }
                                    }

                                    mJson = json;

                                    // Native code receives the whole descriptor, not only the keys
                                    // that changed.
                                    nativeUpdateValues(mJson.toString());
                                } catch (Exception e) {
                                    logMessage("(EE) Error parsing: " + e);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Called from native code. Before any instance exists it does nothing; otherwise it sets the
     * defaults and then starts the fetch, in that order.
     */
    public static void nativeFetch(String jsonString) {
        RemoteConfig remoteConfig = getInstance();
        if (remoteConfig != null) {
            remoteConfig.setDefaults(jsonString);
            remoteConfig.fetch();
        }
    }

    /**
     * Logs at info level with the package name as the tag, and only when logging was enabled in
     * the constructor.
     */
    private void logMessage(String msg) { if (mEnableLog) Log.i(mPackageName, "(FirebaseConfig) " + msg); }

    /**
     * Implemented in the native library. It receives the updated descriptor as a JSON string.
     */
    private static native void nativeUpdateValues(String jsonString);
}
