/*
 * Collects url, method and params for HttpClient through chained setters. The method stays GET
 * unless post() is called, and params() replaces the map rather than merging into it.
 */
package net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求构造
 */
public final class RequestBuilder {

    String url;
    String method = "GET";
    Map<String, Object> params = new HashMap<>();

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder post() {
        this.method = "POST";
        return this;
    }

    public RequestBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }
}
