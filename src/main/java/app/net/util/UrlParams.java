/*
 * Builds a URL from a base and a multi-valued parameter map. addParam appends each value as a
 * string to its key's list, keeping keys in insertion order and repeated values per key. buildUrl
 * URL-encodes keys and values as UTF-8 and joins them to the base with "?", or with "&" when the
 * base already contains "?". toString returns the same built URL.
 */
package app.net.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlParams {
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private String baseUrl;

    /**
     * A null charset falls back to ISO-8859-1, and an unsupported name becomes an unchecked
     * IllegalArgumentException.
     */
    private String encode(final String value, final String charset) {
        try {
            return URLEncoder.encode(value, charset == null ? "ISO-8859-1" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UrlParams(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String buildUrl() {
        // With no parameters the base is returned as is, even when it is null.
        if (params.isEmpty()) {
            return baseUrl;
        }
        String query = buildQuery(params, "UTF-8");

        if(!TextUtils.isEmpty(baseUrl)) {
            if (baseUrl.indexOf('?') >= 0) {
                query = baseUrl + "&" + query;
            } else {
                query = baseUrl + "?" + query;
            }
        }

        return query;
    }

    public void addParam(@NonNull String key, int value) {
        List<String> list = params.get(key);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(String.valueOf(value));
        params.put(key, list);
    }

    public String buildQuery(Map<String, List<String>> kvPair, String charset) {
        StringBuilder urlBuilder = new StringBuilder();
        for (Map.Entry<String, List<String>> sEntry : kvPair.entrySet()) {
            String key = encode(sEntry.getKey(), charset);
            List<String> values = sEntry.getValue();
            // A key with a null or empty list adds nothing.
            if (values == null || values.size() <= 0) {
                continue;
            }
            for (String v : values) {
                String value = "";
                if (v != null) {
                    value = encode(v, charset);
                }
                if (urlBuilder.length() > 0) {
                    urlBuilder.append("&");
                }
                urlBuilder.append(key);
                // An empty or null value emits the key alone without "=", as with "b" above.
                if (!value.isEmpty()) {
                    urlBuilder.append("=");
                    urlBuilder.append(value);
                }
            }
        }
        return urlBuilder.toString();
    }

    public void addParam(@NonNull String key, double value) {
        List<String> list = params.get(key);
        if (list == null) {
            list = new LinkedList<>();
        }
        // Doubles are rendered by String.valueOf, so 2 becomes "2.0".
        list.add(String.valueOf(value));
        params.put(key, list);
    }

    public void addParam(@NonNull String key, @NonNull String value) {

        List<String> list = params.get(key);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(String.valueOf(value));
        params.put(key, list);

    }

    @NonNull
    @Override
    public String toString() {
        return buildUrl();
    }

    public UrlParams() {
        this.baseUrl = null;
    }
}
