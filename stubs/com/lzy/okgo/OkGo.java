/*
 * Stand-in for OkGo's entry point (com.lzy.okgo.OkGo): only the members this app calls. Requests
 * are handed on to OkHttp 3.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
