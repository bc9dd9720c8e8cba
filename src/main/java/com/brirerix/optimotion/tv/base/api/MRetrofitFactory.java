/*
 * Builds and holds three Retrofit implementations of APIRequest, each using the Gson converter and
 * the RxJava 2 adapter. One targets the main base URL, one the secondary base URL with the default
 * timeout, and one the secondary URL with a 2-second timeout. getInstance creates all three on
 * first use, and reset drops them so the next getInstance rebuilds them. Every client reads and
 * writes this instance's cookie store through its CookieJar.
 */
package com.brirerix.optimotion.tv.base.api;

import com.brirerix.optimotion.tv.base.constant.AppConstants;
import com.brirerix.optimotion.tv.base.http.config.HttpConfig;
import com.brirerix.optimotion.tv.base.http.cookiestore.PersistentCookieStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于Get、Post Json类型的请求方式
 */
public class MRetrofitFactory {

    private static MRetrofitFactory instance;

    private static APIRequest mainApi;  //请求主服务端的 apiRequest
    private static APIRequest secondaryApi;   //请求第二服务端的 apiRequest
    private static APIRequest shortTimeoutApi;   //更短超时时间（2秒）请求第二服务端的 apiRequest
    /**
     * Field initializers run before the constructor body, so the store exists before any client is
     * built. Each rebuild after reset creates a new store object.
     */
    private PersistentCookieStore cookieStore = new PersistentCookieStore(AppConstants.appContext);

    /**
     * The APIs are static but assigned only here, so they are null before the first getInstance
     * call and after reset.
     */
    private MRetrofitFactory() {

        mainApi = new Retrofit.Builder()
                .baseUrl(HttpConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createDefaultClient())
                .build()
                .create(APIRequest.class);

        secondaryApi = new Retrofit.Builder()
                .baseUrl(HttpConfig.SECONDARY_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createDefaultClient())
                .build()
                .create(APIRequest.class);

        shortTimeoutApi = new Retrofit.Builder()
                .baseUrl(HttpConfig.SECONDARY_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createClient(2))   // 超时时间设置为2秒
                .build()
                .create(APIRequest.class);
    }

    /**
     * After this call, getters on a previously obtained instance return null until getInstance
     * runs again.
     */
    public static void reset() {
        instance = null;
        mainApi = null;
        secondaryApi = null;
        shortTimeoutApi = null;
    }

    public static MRetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (MRetrofitFactory.class) {
                if (instance == null) {
                    instance = new MRetrofitFactory();
                }
            }
        }
        return instance;
    }

    public APIRequest getSecondaryApi() {
        return secondaryApi;
    }

    public APIRequest getShortTimeoutApi() {
        return shortTimeoutApi;
    }

    public APIRequest getMainApi() {
        return mainApi;
    }

    public OkHttpClient createDefaultClient() {
        return createClient(HttpConfig.DEFAULT_TIMEOUT);
    }

    /**
     * 创建带有公共设置（超时时间、cookie）的Http请求client。
     *
     * @param readTimeout 连接、读、写的超时时间（秒）
     */
    public OkHttpClient createClient(int readTimeout) {
        // One value sets the connect, read and write timeouts together; for example,
        // createClient(2) gives each phase 2 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(readTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(readTimeout, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Each response cookie is stored under the response URL, and a null or
                        // empty list stores nothing.
                        if (cookies != null && cookies.size() > 0) {
                            for (Cookie item : cookies) {
                                cookieStore.add(url, item);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // The reading side uses the same store, so all three clients share one set
                        // of cookies.
                        return cookieStore.get(url);
                    }
                }).build();
    }

    public void clearCookies() {
        // Only this instance's store is emptied. The clients' jars read that same field, so their
        // next requests send no stored cookies.
        if (cookieStore != null) {
            cookieStore.removeAll();
        }
    }
}
