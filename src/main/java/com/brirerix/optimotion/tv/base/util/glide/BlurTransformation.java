/*
 * Makes a small blurred copy of a Glide image. The source is shrunk by SAMPLING, then boxBlur runs
 * three times in each direction, and the small bitmap is returned. Glide keys its caches on
 * equals, hashCode and updateDiskCacheKey, so all instances count as the same transformation.
 */
package com.brirerix.optimotion.tv.base.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the image: it is scaled down by SAMPLING, then box-blurred three times with RADIUS
 * (close to a Gaussian blur). The view scales the small result back up.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.brirerix.optimotion.tv.base.util.glide.BlurTransformation";
    private static final int SAMPLING = 4;
    private static final int RADIUS = 6;

    public BlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is cut to a quarter but kept at least 1 px: 400x300 becomes 100x75, and 3x2
        // becomes 1x1.
        int w = Math.max(1, toTransform.getWidth() / SAMPLING);
        int h = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        // The blur writes into small, so it must be mutable and must not be the bitmap Glide
        // passed in.
        if (small == toTransform || !small.isMutable()) {
            small = small.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // pixels holds the result after the loop.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, true);
            boxBlur(tmp, pixels, w, h, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window covers up to 2 * RADIUS + 1 = 13 pixels and is cut at the edges,
                // where n counts only the pixels that exist, so edges are not darkened.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = src[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps the alpha byte from 0 to 255 even when the top bit
                    // is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // SAMPLING and RADIUS are part of the disk cache key, so changing either one makes blurred
        // files that are already cached miss.
        messageDigest.update((ID + SAMPLING + RADIUS).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
