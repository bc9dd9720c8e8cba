package com.brirerix.optimotion.tv.base.http.config;

import android.content.Context;

/**
 * Base URLs of the two servers. GlobalSettingManager.applyHosts sets them at start-up and after a
 * host change (it resets MRetrofitFactory first, so the next getInstance uses the new values).
 */
public final class HttpConfig {

    /** Connect, read and write timeout of the default client, in seconds. */
    public static final int DEFAULT_TIMEOUT = 15;

    public static String BASE_URL = "http://api.example:19527/api/";
    public static String SECONDARY_BASE_URL = "http://api.example:19527/api/";

    private HttpConfig() {}

    public static void setHosts(Context context, String baseUrl, String secondaryBaseUrl) {
        BASE_URL = baseUrl;
        SECONDARY_BASE_URL = secondaryBaseUrl;
    }
}
