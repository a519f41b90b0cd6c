/*
 * Carries an endpoint URL and a sorted key/value map that subclasses fill in their constructors
 * through the chaining put; RequestTask later copies the map, adds its own fields and signs it.
 */
package com.dorvolin.sdk.net.bean.request;

import java.util.TreeMap;

/**
 * One API request: the URL (with its ct/ac query) and the params RequestTask POSTs there. The
 * params are kept sorted by key, the order the sign is made in.
 */
public class BaseRequest {

    private final String url;
    /**
     * Ascending natural String order; a repeated key overwrites the earlier value.
     */
    private final TreeMap<String, String> params = new TreeMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map itself; RequestTask copies it before adding time, token and sign, so
     * this map stays the cache key.
     */
    public TreeMap<String, String> getParams() {
        return params;
    }

    /**
     * A null value is sent as "".
     */
    public BaseRequest put(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }
}
