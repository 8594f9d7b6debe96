/*
 * Receives an event name together with a count and a JSON object of parameters.
 */
package app.download.callback2;

import org.json.JSONObject;

public interface EventCallback {
    void onEvent(String event, int count, JSONObject params);
}
