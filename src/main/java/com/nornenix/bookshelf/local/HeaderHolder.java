/*
 * Holds one raw Map of headers, which stays null until setHeaders is called.
 */
package com.nornenix.bookshelf.local;

import java.util.Map;

public class HeaderHolder {
    private Map headers;

    public Map getHeaders() {
        return headers;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }
}
