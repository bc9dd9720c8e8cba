// Stand-in for the unpublished AndroidVideoCache library (com.danikula.videocache): only the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A disk cache for remote media. {@link #getProxyUrl} gives a file:// URL for a URL whose file
 * is cached, else the URL itself while the file is downloaded in the background. The cache dir
 * is trimmed to maxCacheSize bytes, oldest files first, after each download.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File cacheRoot;
    private final long maxCacheSize;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (url != null && (url.startsWith("http://") || url.startsWith("https://")) && downloading.add(url)) {
            executor.execute(() -> {
                try {
                    download(url, file);
                    trim();
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed", e);
                } finally {
                    downloading.remove(url);
                }
            });
        }
        return url;
    }

    private void download(String url, File file) throws IOException {
        if (!cacheRoot.isDirectory() && !cacheRoot.mkdirs()) {
            throw new IOException("cannot create " + cacheRoot);
        }
        File part = new File(file.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
        } finally {
            connection.disconnect();
            part.delete();
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= maxCacheSize) {
                break;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }

    private File cacheFile(String url) {
        String name = md5(url == null ? "" : url);
        String path = Uri.parse(url == null ? "" : url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot != -1 && path.length() - dot <= 5) {
                name += path.substring(dot);
            }
        }
        return new File(cacheRoot, name);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The library's Builder also takes a cache directory, a file count limit and a
     * FileNameGenerator. This one takes only a size limit and names files by the MD5 of the URL
     * plus a short extension.
     */
    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024L;

        public Builder(Context context) {
            cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        }

        /** Cache limit in bytes. */
        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
