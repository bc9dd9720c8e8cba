package com.welrirel.fxc.sharpaccountimpl;

import com.welrirel.fxc.sharpaccountimpl.debug.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking JSON POST over OkHttp for the account APIs. Must not be called on the main thread.
 * <p>
 * The answer is the response body. A failure is answered with the name of its kind instead, the
 * strings FxcAccountAPI compares with (ignoring case): "ConnectTimeoutException" (connecting
 * timed out), "SocketTimeoutException" (reading or writing timed out), "SSLHandshakeException",
 * and "IOException" for any other failure, including an HTTP status that is not 2xx.
 */
public class OkHttpsHelper {

    private static final int TIMEOUT_SECONDS = 10;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String okhttpsPost(String url, String json, Headers headers) {
        try {
            // The body's media type is the Content-Type header given by the caller, if any.
            MediaType mediaType = JSON;
            if (headers != null && headers.get("Content-Type") != null) {
                MediaType given = MediaType.parse(headers.get("Content-Type"));
                if (given != null) {
                    mediaType = given;
                }
            }
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, json == null ? "" : json));
            if (headers != null) {
                builder.headers(headers);
            }
            try (Response response = getClient().newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    LogUtil.d("okhttpsPost HTTP " + response.code());
                    return FxcAccountAPI.IOException;
                }
                ResponseBody body = response.body();
                return body == null ? "" : body.string();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // OkHttp reports a connect timeout as a SocketTimeoutException too; its message
            // tells the two apart.
            String msg = e.getMessage();
            if (msg != null && msg.toLowerCase().contains("connect")) {
                return FxcAccountAPI.ConnectTimeoutException;
            }
            return FxcAccountAPI.SocketTimeoutException;
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            return FxcAccountAPI.SSLHandshakeException;
        } catch (IOException | RuntimeException e) {
            // RuntimeException: e.g. a malformed url.
            e.printStackTrace();
            return FxcAccountAPI.IOException;
        }
    }
}
