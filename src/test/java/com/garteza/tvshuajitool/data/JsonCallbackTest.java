/*
 * Tests JsonCallback.convertSuccess on canned 200 responses. A resultCode of 0 yields the parsed
 * data, and other codes raise IllegalStateException with a message that depends on the code. A
 * callback whose type argument is missing or is not the expected response type is refused.
 */
package com.garteza.tvshuajitool.data;

import com.garteza.tvshuajitool.data.bean.ModelInfo;
import com.garteza.tvshuajitool.data.bean.TvResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    /**
     * Fixes the type argument to TvResponse<List<ModelInfo>>, the shape the converter needs to
     * parse the data list.
     */
    static class Models extends JsonCallback<TvResponse<List<ModelInfo>>> {
        @Override
        public void onSuccess(TvResponse<List<ModelInfo>> data, Call call, Response response) {
        }
    }

    /**
     * The status is always 200, so only the JSON body decides the outcome.
     */
    private static Response response(String json) {
        return new Response.Builder().request(new Request.Builder().url("https://api.romhub.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }

    /**
     * fail throws an AssertionError, which is an Error rather than an Exception, so an accepted
     * body escapes the catch and fails the test.
     */
    private static void assertRefused(JsonCallback<?> callback, String json, Class<? extends Exception> type, String message) {
        try {
            callback.convertSuccess(response(json));
            fail("accepted " + json);
        } catch (Exception e) {
            // The class must match exactly, so a subclass does not pass.
            assertEquals(type, e.getClass());
            // A null message skips the message check, for exceptions whose text comes from the
            // runtime.
            if (message != null) {
                assertEquals(message, e.getMessage());
            }
        }
    }

    @Test
    public void onlyResultCodeZeroGivesTheData() throws Exception {
        TvResponse<List<ModelInfo>> ok = new Models().convertSuccess(response("{\"resultCode\":0,\"data\":[{\"romid\":\"KONKA_T60U\"}]}"));
        assertEquals("KONKA_T60U", ok.data.get(0).romid);

        // 404 and 300 have fixed messages, while 401 puts its code and resultMsg into the message.
        assertRefused(new Models(), "{\"resultCode\":404}", IllegalStateException.class, "IMG NOT FOUND");
        assertRefused(new Models(), "{\"resultCode\":300}", IllegalStateException.class, "其他乱七八糟的等");
        assertRefused(new Models(), "{\"resultCode\":401,\"resultMsg\":\"sign error\"}", IllegalStateException.class, "错误代码：401，错误信息：sign error");
    }

    @Test
    public void callbacksWithoutAResponseTypeAreRefused() {
        String json = "{\"resultCode\":0}";
        // A raw subclass has no type argument and fails with ClassCastException; a plain type such
        // as String and a parameterized type other than TvResponse each get their own
        // IllegalStateException message.
        assertRefused(new JsonCallback() {
            @Override
            public void onSuccess(Object o, Call call, Response response) {
            }
        }, json, ClassCastException.class, null);
        assertRefused(new JsonCallback<String>() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }
        }, json, IllegalStateException.class, "没有填写泛型参数");
        assertRefused(new JsonCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> s, Call call, Response response) {
            }
        }, json, IllegalStateException.class, "基类错误无法解析!");
    }
}
