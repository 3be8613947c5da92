/*
 * Stand-in for OkGo's request builder (com.lzy.okgo.request.BaseRequest): query parameters and tag,
 * executed through OkHttp 3 with the callbacks delivered on the main looper.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    /** The calls made whose answer has not yet reached the main looper. */
    private static final Set<Call> pending = Collections.synchronizedSet(new HashSet<>());

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The stand-in caches nothing, so every mode reads the network. */
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    /**
     * The GET of the URL with its query parameters, as an OkHttp call.
     */
    public Call getCall() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return OkGo.getOkHttpClient().newCall(new Request.Builder().url(builder.build()).tag(tag).get().build());
    }

    /**
     * convertSuccess runs on OkHttp's thread; onSuccess or onError then runs on the main looper,
     * unless OkGo.cancelTag has cancelled the call by then.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        Call made = getCall();
        pending.add(made);
        made.enqueue(new Callback() {
            private void deliver(Call call, Runnable answer) {
                mainHandler.post(() -> {
                    pending.remove(call);
                    if (!call.isCanceled()) {
                        answer.run();
                    }
                });
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(call, () -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    final T data = callback.convertSuccess(response);
                    deliver(call, () -> callback.onSuccess(data, call, response));
                } catch (final Exception e) {
                    deliver(call, () -> callback.onError(call, response, e));
                }
            }
        });
    }

    /** Cancels the calls made with this tag that have not been answered yet. */
    public static void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
