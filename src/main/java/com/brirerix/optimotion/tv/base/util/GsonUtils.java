/*
 * Wraps one static Gson instance that turns objects into JSON and parses JSON strings or UTF-8
 * streams into a given class.
 */
package com.brirerix.optimotion.tv.base.util;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * One shared Gson for JSON to and from objects. Reading uses UTF-8.
 */
public final class GsonUtils {

    /**
     * Gson instances are thread-safe, so every caller shares this one.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {}

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromStream(InputStream in, Class<T> type) {
        // The stream is not closed here, so the caller must close it.
        Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
        return GSON.fromJson(reader, type);
    }
}
