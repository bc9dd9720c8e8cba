/*
 * Helpers for building OkHttp multipart requests. Text values become request bodies typed
 * multipart/form-data and are put by key into a map the caller supplies. A file path becomes a
 * named form-data part.
 */
package com.brirerix.optimotion.tv.user.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUtil {

    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    public static void putTextPart(Map requestBodyMap, String key,
                                   String text) {
        putPart(requestBodyMap, key, createTextBody(text));
    }

    public static RequestBody createTextBody(String text) {
        // A null text is sent as an empty body instead of being passed on as null.
        if (text == null) {
            text = "";
        }
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), text);
    }

    public static void putPart(Map requestBodyMap, String key,
                               RequestBody requestBody) {
        // Entries with a null or empty key, or a null body, are left out of the map without any
        // error.
        if (!TextUtils.isEmpty(key) && requestBody != null) {
            requestBodyMap.put(key, requestBody);
        }
    }

    public static MultipartBody.Part createFilePart(String key, String filePath) {

        File file = new File(filePath);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);
        // The filename sent is the last path segment: for /sdcard/a/photo.jpg it is photo.jpg.
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }
}
