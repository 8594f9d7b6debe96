/*
 * Provides helpers for org.json objects that tolerate null: reading a numeric field, copying keys
 * between objects and picking the first non-empty string. merge does the copying, and copy and
 * mergeAll build new objects on top of it. A config check reads one integer flag together with a
 * mime type.
 */
package app.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.settings.ConfigReader;

public class JsonUtils {
    /**
     * Reads the field as a string, so both 42 and "42" give 42. A missing key, empty text or text
     * that is not a whole number, such as "1.5", gives 0.
     */
    public static long getLong(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return 0;
        }
        String value = jsonObject.optString(key);
        long result = 0;
        try {
            result = Long.valueOf(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * Writes origin's keys into current, overwriting shared keys, and returns current. If either
     * argument is null, current comes back unchanged. A put failure stops the loop, and keys
     * copied before it stay in current.
     */
    public static JSONObject merge(JSONObject origin, JSONObject current) {
        if (origin != null && current != null) {
            try {
                Iterator<String> iterator = origin.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    current.put(key, origin.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return current;
    }

    /**
     * Requires a non-null reader, the flag equal to 1 (it defaults to 1 when absent) and an exact
     * mime-type match.
     */
    public static boolean isTtpatchAllowed(ConfigReader configReader, String mimeType) {
        return configReader != null && configReader.getInt("apk_update_handler_enable", 1) == 1 && "application/ttpatch".equals(mimeType);
    }

    /**
     * Returns "" when every argument is null or empty.
     */
    public static String firstNonEmpty(String... args) {
        for (String arg : args) {
            if (!TextUtils.isEmpty(arg)) {
                return arg;
            }
        }
        return "";
    }

    @NonNull
    public static JSONObject copy(JSONObject extra) {
        return merge(extra, new JSONObject());
    }

    /**
     * Later objects win on shared keys because each merge overwrites. Null entries are skipped.
     */
    @NonNull
    public static JSONObject mergeAll(JSONObject... jsonObjects) {
        JSONObject resultObject = new JSONObject();
        if (jsonObjects == null || jsonObjects.length == 0) {
            return resultObject;
        }
        for (JSONObject jsonObject : jsonObjects) {
            if (jsonObject != null) {
                merge(jsonObject, resultObject);
            }
        }
        return resultObject;
    }
}
