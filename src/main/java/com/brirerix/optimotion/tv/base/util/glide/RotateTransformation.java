/*
 * Rotates an image with a Matrix by a fixed angle. A null angle becomes 0, and whole turns return
 * the input untouched. The angle is part of equals, the hash and the disk cache key, so each angle
 * is cached on its own.
 */
package com.brirerix.optimotion.tv.base.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rotates the image clockwise by the given degrees (null means no rotation).
 */
public class RotateTransformation extends BitmapTransformation {

    private static final String ID = "com.brirerix.optimotion.tv.base.util.glide.RotateTransformation";
    private final float degrees;

    public RotateTransformation(Context context, Float degrees) {
        this.degrees = degrees == null ? 0f : degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Any multiple of 360, such as 0, 720 or -360, leaves the image as it is and skips making
        // a new bitmap.
        if (degrees % 360f == 0f) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap takes the rotated bounds: at 90 degrees a 200x100 image becomes 100x200,
        // and other angles enlarge the box. The last argument turns on filtering.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The float is appended as text, so 90 gives the key ID + "90.0".
        messageDigest.update((ID + degrees).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        // floatToIntBits turns the angle into an int so that it can be mixed into the hash.
        return ID.hashCode() * 31 + Float.floatToIntBits(degrees);
    }
}
