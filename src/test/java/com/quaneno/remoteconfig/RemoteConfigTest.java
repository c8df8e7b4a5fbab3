/*
 * Calls RemoteConfig.nativeFetch with a JSON object of defaults, each entry holding a type and a
 * value. It idles the main looper so the fetch completes, then parses the single
 * nativeUpdateValues line that the engine log receives. A value published through
 * FirebaseRemoteConfig.publish replaces the default after conversion to the entry's type.
 * Unpublished entries, entries of an unknown type and values that do not fit keep their defaults.
 */
package com.quaneno.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaneno.trickyblocks.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Remote config: the engine's defaults go in, the fetched values come back in the same shape. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Before
    public void startGame() {
        Game.start();
    }

    /** Fetches with these defaults and returns what the engine was handed. */
    private static JSONObject fetch(String defaults) throws Exception {
        // The looper is idled after the fetch so the result reaches the engine log before it is
        // read.
        RemoteConfig.nativeFetch(defaults);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> engine = Game.log("TrickyBlocks");
        // Exactly one engine line is expected; its prefix and closing parenthesis are removed
        // before the JSON is parsed.
        assertEquals(1, engine.size());
        String line = engine.get(0);
        String prefix = "RemoteConfig.nativeUpdateValues(";
        assertEquals(prefix, line.substring(0, prefix.length()));
        return new JSONObject(line.substring(prefix.length(), line.length() - 1));
    }

    private static String entry(String type, String value) {
        // The value is inserted raw, so string values must bring their own quotes, as in
        // "\"hello\"".
        return "{\"type\":\"" + type + "\",\"value\":" + value + "}";
    }

    @Test
    public void defaultsOfEveryTypeComeBackWhenNothingIsPublished() throws Exception {
        // The uint 4000000000 is above the int range yet must come back exactly as given.
        String defaults = "{\"d_bool\":" + entry("bool", "true") + ",\"d_int\":" + entry("int", "-5")
                + ",\"d_uint\":" + entry("uint", "4000000000") + ",\"d_float\":" + entry("float", "1.5")
                + ",\"d_string\":" + entry("string", "\"hello\"") + ",\"d_json\":" + entry("json", "{\"a\":1}") + "}";

        JSONObject values = fetch(defaults);

        JSONObject expected = new JSONObject(defaults);
        // The same number of keys comes back, and each entry's JSON text is identical to its
        // default.
        assertEquals(expected.length(), values.length());
        for (String key : new String[] {"d_bool", "d_int", "d_uint", "d_float", "d_string", "d_json"}) {
            assertEquals(key, expected.getJSONObject(key).toString(), values.getJSONObject(key).toString());
        }
    }

    @Test
    public void publishedValuesReplaceDefaultsConvertedToTheirTypes() throws Exception {
        // Published values are strings: "1" becomes bool true, "7" stays the string "7" for a
        // string entry, and JSON text is parsed into an object.
        FirebaseRemoteConfig.publish("p_bool", "1");
        FirebaseRemoteConfig.publish("p_int", "42");
        FirebaseRemoteConfig.publish("p_float", "2.25");
        FirebaseRemoteConfig.publish("p_string", "7");
        FirebaseRemoteConfig.publish("p_json", "{\"b\":2}");

        JSONObject values = fetch("{\"p_bool\":" + entry("bool", "false") + ",\"p_int\":" + entry("int", "1")
                + ",\"p_float\":" + entry("float", "0.5") + ",\"p_string\":" + entry("string", "\"x\"")
                + ",\"p_json\":" + entry("json", "{\"a\":1}") + ",\"p_kept\":" + entry("int", "9") + "}");

        assertEquals(true, values.getJSONObject("p_bool").get("value"));
        assertEquals(42, values.getJSONObject("p_int").get("value"));
        assertEquals(2.25, values.getJSONObject("p_float").getDouble("value"), 0);
        assertEquals("7", values.getJSONObject("p_string").get("value"));
        assertEquals("{\"b\":2}", values.getJSONObject("p_json").get("value").toString());
        // p_kept was never published, so it keeps its default of 9.
        assertEquals(9, values.getJSONObject("p_kept").get("value"));
    }

    @Test
    public void aJsonEntryWhosePublishedValueIsNoObjectKeepsItsDefault() throws Exception {
        // An array is not an object, so the json entry keeps its default {"a":1}.
        FirebaseRemoteConfig.publish("n_json", "[1, 2]");

        JSONObject values = fetch("{\"n_json\":" + entry("json", "{\"a\":1}") + "}");

        assertEquals("{\"a\":1}", values.getJSONObject("n_json").get("value").toString());
    }

    @Test
    public void unknownAndMalformedEntriesAreSkippedAndTheRestHandled() throws Exception {
        FirebaseRemoteConfig.publish("s_colour", "blue");
        FirebaseRemoteConfig.publish("s_int", "3");

        // s_colour has an unknown type and keeps "red" even though "blue" was published. s_bad is
        // not an object and comes back as 5 unchanged. s_int is still converted to 3, so one bad
        // entry does not stop the others.
        JSONObject values = fetch("{\"s_colour\":" + entry("colour", "\"red\"") + ",\"s_bad\":5,\"s_int\":" + entry("int", "0") + "}");

        assertEquals("red", values.getJSONObject("s_colour").get("value"));
        assertEquals(5, values.get("s_bad"));
        assertEquals(3, values.getJSONObject("s_int").get("value"));
    }
}
