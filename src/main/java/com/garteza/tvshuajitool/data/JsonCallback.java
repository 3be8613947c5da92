/*
 * Turns an OkGo HTTP response body into the result type declared on the concrete callback, using
 * Gson on a streaming reader. The type argument is read from the subclass by reflection. A
 * TvResponse result is parsed with its full generic type and returned only when resultCode is 0;
 * any other code raises IllegalStateException. A Void raw type is parsed as SimpleResponse and
 * converted to TvResponse.
 */
package com.garteza.tvshuajitool.data;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.garteza.tvshuajitool.data.bean.SimpleResponse;
import com.garteza.tvshuajitool.data.bean.TvResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    /**
     * Holds the reader for the conversion in progress; each convertSuccess call replaces it.
     */
    private JsonReader mJsonReader;

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

    @Override
    public T convertSuccess(Response response) throws IOException {
        // 以下代码是通过泛型解析实际参数
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The concrete class must extend JsonCallback directly with a parameterized argument such
        // as TvResponse<ModelInfo>; a plain class argument like String fails here.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        Type rawType = ((ParameterizedType) type).getRawType();
        //ResponseBody解析数据流
        mJsonReader = new JsonReader(response.body().charStream());
        // Reader and response are closed in the finally block, so they are released whether this
        // returns or throws, also when the body is not valid JSON.
        try {
            if (rawType == Void.class) {
                SimpleResponse simpleResponse = Convert.fromJson(mJsonReader, SimpleResponse.class);
                return (T) simpleResponse.toTvResponse();
            } else if (rawType == TvResponse.class) {
                // Parsing with the full type, not rawType, lets Gson fill the data field with the
                // declared payload class.
                TvResponse tvResponse = Convert.fromJson(mJsonReader, type);
                int code = tvResponse.resultCode;
                // Only 0 counts as success. For example, code 404 throws "IMG NOT FOUND", 300
                // throws its fixed message, and 500 throws a message built from the code and
                // resultMsg.
                if (code == 0) {
                } else if (code == 404) {
                    throw new IllegalStateException("IMG NOT FOUND");
                } else if (code == 300) {
                    throw new IllegalStateException("其他乱七八糟的等");
                } else {
                    throw new IllegalStateException("错误代码：" + code + "，" + "错误信息：" + tvResponse.resultMsg);
                }
                return (T) tvResponse;
            } else {
                throw new IllegalStateException("基类错误无法解析!");
            }
        } finally {
            mJsonReader.close();
            response.close();
        }
    }
}
