/*
 * Keeps cookies in a host -> name -> Cookie map that is mirrored into a private preferences file.
 * The constructor rebuilds the map from the stored entries, add writes or removes one entry, and
 * get returns the live cookies that match a URL, pruning expired ones as it goes. The public
 * methods synchronize on the store so that the map and the file change together.
 */
package com.brirerix.optimotion.tv.base.http.cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies by host, kept in memory and in the "cookie_store" preferences file so they survive a
 * restart. Each preference is "host|name" -> the cookie in Set-Cookie form.
 */
public class PersistentCookieStore {

    private static final String PREFS_NAME = "cookie_store";
    private static final String SEPARATOR = "|";

    private final SharedPreferences prefs;
    /**
     * The outer key is the host and the inner key the cookie name, so a second cookie with the
     * same name for a host replaces the first.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // split <= 0 skips keys with no separator or with an empty host part, and values that
            // are not strings are skipped too.
            int split = key.indexOf(SEPARATOR);
            if (split <= 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = key.substring(0, split);
            // Gives Cookie.parse the host the cookie was stored under; if that host does not
            // parse, the entry is dropped.
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) {
                hostCookies(host).put(cookie.name(), cookie);
            }
        }
    }

    /**
     * Returns the host's inner map, creating and registering an empty one on first use, so callers
     * can put into it directly.
     */
    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        String host = url.host();
        String key = host + SEPARATOR + cookie.name();
        // A cookie that arrives already expired deletes the stored cookie of that name instead of
        // being saved.
        if (isExpired(cookie)) {
            hostCookies(host).remove(cookie.name());
            prefs.edit().remove(key).apply();
        } else {
            hostCookies(host).put(cookie.name(), cookie);
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map == null) {
            return result;
        }
        Iterator<Cookie> it = map.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Expired cookies are removed from both memory and the file during lookup, using the
            // iterator so that the map can change while it is walked.
            if (isExpired(cookie)) {
                it.remove();
                prefs.edit().remove(url.host() + SEPARATOR + cookie.name()).apply();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
