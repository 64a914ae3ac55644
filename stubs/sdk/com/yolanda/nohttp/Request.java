// Stand-in for the NoHttp SDK (com.yolanda.nohttp): a request (URL and its parameters).
package com.yolanda.nohttp;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {
    final String url;
    final Map<String, String> params = new LinkedHashMap<String, String>();

    Request(String url) {
        this.url = url;
    }

    /** Adds a parameter; a GET sends it in the query string. */
    public void add(String key, String value) {
        params.put(key, value);
    }
}
