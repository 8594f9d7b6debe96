/*
 * Reports an integer code with a key, a value and extra JSON data.
 */
package app.download.callback2;

import org.json.JSONObject;

public interface EventReporter {
    void report(int code, String key, String value, JSONObject extra);
}
