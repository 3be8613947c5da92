/*
 * Builds the signature sent with ROM server requests: the parameters, taken in the map's key
 * order, and the app key are joined into one string and hashed with MD5, and getAppId gives the id
 * that goes with it.
 */
package com.garteza.tvshuajitool.encrypt;

import com.garteza.tvshuajitool.util.Md5Utils;

import java.util.Map;
import java.util.SortedMap;

/**
 * Signs requests to the ROM server with this build's registration there: its app id and key.
 */
public class SignalKit {
    private static final String APP_ID = "tvshuaji-1001";
    private static final String APP_KEY = "6f366c715492839a2b8f9adfcccc2df1";

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Upper-case MD5 hex of "k=v&" over the sorted pairs whose value is not empty, followed by
     * "key=" and the app's key, hashed in the given charset.
     */
    public static String createSign(String charset, SortedMap<Object, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A null value or one whose string is empty leaves out the whole pair, key included.
            if (value != null && !"".equals(value.toString())) {
                text.append(entry.getKey()).append("=").append(value).append("&");
            }
        }
        // The key is appended with no trailing &; for {a=1, b="", c=3} the hashed text is
        // a=1&c=3&key= followed by the key.
        text.append("key=").append(APP_KEY);
        return Md5Utils.md5Hex(text.toString(), charset).toUpperCase();
    }
}
