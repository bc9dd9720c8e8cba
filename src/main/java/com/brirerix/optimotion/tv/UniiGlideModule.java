/*
 * Configures Glide with smaller memory budgets. It takes Glide's computed defaults and keeps one
 * fifth of the memory cache and bitmap pool and one quarter of the array pool. It also makes
 * RGB_565 the default decode format. It registers no extra components.
 */
package com.brirerix.optimotion.tv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

public class UniiGlideModule implements GlideModule {

    private static final String TAG = "UniiGlideModule";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator.Builder(context.getApplicationContext()).build();

        int memoryCacheSize = memorySizeCalculator.getMemoryCacheSize();
        int bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
        int arrayPoolSize = memorySizeCalculator.getArrayPoolSizeInBytes();

        // Integer division rounds down; for example, a computed cache of 20,000,000 bytes becomes
        // 4,000,000.
        int cacheSizeBytes = memoryCacheSize / 5;
        int poolSizeBytes = bitmapPoolSize / 5;
        int arrayPoolSizeBytes = arrayPoolSize / 4;

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which halves bitmap memory
        // for opaque images.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .setMemoryCache(new LruResourceCache(cacheSizeBytes))
                .setBitmapPool(new LruBitmapPool(poolSizeBytes))
                .setArrayPool(new LruArrayPool(arrayPoolSizeBytes));

        Log.e(TAG, String.format("MemoryCache: %1$d, BitmapPool: %2$d, ArrayPool: %3$d",
                cacheSizeBytes, poolSizeBytes, arrayPoolSizeBytes));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
