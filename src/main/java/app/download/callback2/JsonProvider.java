/*
 * Gives an object one way to present itself as a JSON object.
 */
package app.download.callback2;

import org.json.JSONObject;

/**
 * JSON 提供者接口
 */
public interface JsonProvider {
    JSONObject toJson();
}
