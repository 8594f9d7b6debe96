/*
 * Parses a response body as text into a JSONObject and returns it as a showBelowDefault success or
 * error. A JSONObject request body is serialized to a string before it reaches ItemProvider.
 */
package app.net.image;

import app.net.core.showBelowDefault;
import app.net.core.applyArrowOffsets;
import app.net.util.HttpHeaderUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.component.adnet.err.e;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends ItemProvider<JSONObject> {

    public JsonObjectRequest(int method, String url, @Nullable JSONObject jsonRequest,
                             @Nullable showBelowDefault.Listener<JSONObject> listener) {
        // A null jsonRequest is passed on as a null body, not as the text "null".
        this(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener);
    }

    public JsonObjectRequest(int method, String url, @Nullable String requestBody,
                             @Nullable showBelowDefault.Listener<JSONObject> listener) {
        super(method, url, requestBody, listener);
    }

    @Override
    protected showBelowDefault<JSONObject> parseNetworkResponse(applyArrowOffsets response) {
        try {
            // The charset is read from the response headers, with "utf-8" passed as the default.
            // The cache entry parsed from the same response travels with the JSONObject.
            String jsonString =
                    new String(
                            response.data,
                            HttpHeaderUtils.getCharset(response.headers, "utf-8"));
                return showBelowDefault.success(
                        new JSONObject(jsonString), HttpHeaderUtils.parseCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return showBelowDefault.error(new e(e,604));
        } catch (JSONException je) {
            return showBelowDefault.error(new e(je,605));
        }
    }

}
