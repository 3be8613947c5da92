/*
 * Stand-in for OkGo's entry point (com.lzy.okgo.OkGo): only the members this app calls. Requests
 * are handed on to OkHttp 3.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient client = new OkHttpClient();
    private static final OkGo instance = new OkGo();

    public static OkGo getInstance() {
        return instance;
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** Cancels the requests made with this tag; a cancelled request's callback is not called. */
    public void cancelTag(Object tag) {
        BaseRequest.cancelTag(tag);
    }
}
