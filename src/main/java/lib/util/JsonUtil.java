package lib.util;

import org.json.JSONObject;

/**
 * Reads one value of a JSON object; a missing key, a null object or a wrong type gives the default
 * ("", 0, false, null).
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
