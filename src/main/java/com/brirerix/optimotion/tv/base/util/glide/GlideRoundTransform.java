/*
 * Rounds image corners with Glide's helper, using a pixel radius worked out once in the
 * constructor. Equality, hash and disk key all depend on that pixel radius, so instances with the
 * same radius share cached results.
 */
package com.brirerix.optimotion.tv.base.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of the image; the radius is in dp (4 dp by default).
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.brirerix.optimotion.tv.base.util.glide.GlideRoundTransform";
    private final int radiusPx;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int radiusDp) {
        // Density times dp, rounded, at least 1: 4 dp at density 1.5 gives 6 px, and 0 dp gives 1
        // px.
        radiusPx = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * radiusDp));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The radius is fixed in pixels, so it does not change with the target size.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radiusPx).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Two instances built with different dp values but the same pixel radius count as equal.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }
}
