/*
 * Wraps one shared Gson instance behind static helpers that parse JSON from a JsonReader, Reader
 * or String into a class or Type, and that turn objects back into JSON strings. Each helper
 * fetches the instance through create() and hands the call straight to it.
 */
package com.garteza.tvshuajitool.data;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {
    /**
     * Gson is built only when this holder class is first initialized, which the JVM does once, on
     * the first create() call.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return create().fromJson(reader, type);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) {
        return create().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return create().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return create().toJson(src, typeOfSrc);
    }
}
