package com.talveno.aifitness;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * YuvImage.compressToJpeg as on the TV: Robolectric has no native JPEG encoder for YUV (the call
 * returns false and writes nothing), so an NV21 image is turned into pixels (BT.601) and
 * compressed as a Bitmap. Registered for all tests in robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        int frame = width * real.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int j = 0; j < rect.height(); j++) {
            for (int i = 0; i < rect.width(); i++) {
                int x = rect.left + i;
                int row = rect.top + j;
                int y = Math.max(0, (yuv[row * width + x] & 0xff) - 16) * 1192;
                int uv = frame + (row >> 1) * width + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                argb[j * rect.width() + i] = 0xff000000 | clamp(y + 1634 * v) << 16
                        | clamp(y - 833 * v - 400 * u) << 8 | clamp(y + 2066 * u);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value >> 10));
    }
}
