/*
 * Sizes a SurfaceView to keep a video's aspect ratio inside the parent's measure specs.
 * setVideoSize and setRotation store their values and request a new layout only when something
 * changed. onMeasure swaps the specs for a 90 or 270 degree rotation before fitting the video.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.SurfaceView;

public class NiceSurfaceView extends SurfaceView {

    private int videoWidth;
    private int videoHeight;

    public NiceSurfaceView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        float rotation = getRotation();
        // Swap the specs when the view is rotated sideways
        if (rotation != 90 && rotation != 270) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else {
            height = widthMeasureSpec;
            width = heightMeasureSpec;
        }
        // heightSize is passed as the measured width and widthSize as the measured height. Without
        // a known video size, each is the spec size, or the video dimension when the spec is
        // UNSPECIFIED.
        int heightSize = getDefaultSize(videoWidth, width);
        int widthSize = getDefaultSize(videoHeight, height);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(width);
            int widthSpecSize = MeasureSpec.getSize(width);
            int heightSpecMode = MeasureSpec.getMode(height);
            int heightSpecSize = MeasureSpec.getSize(height);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                heightSize = widthSpecSize;
                widthSize = heightSpecSize;
                // Cross-multiplying compares aspect ratios without division. Video 640x480 in an
                // exact 1920x1080 gives 691200 < 921600, so the width shrinks to 640*1080/480 =
                // 1440 and the view becomes 1440x1080.
                if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                    heightSize = ((videoWidth * heightSpecSize) / videoHeight);
                } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                    // Video 1920x800 in an exact 1920x1080 gives 2073600 > 1536000, so the height
                    // shrinks to 800*1920/1920 = 800.
                    widthSize = ((videoHeight * widthSpecSize) / videoWidth);
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Only the width is fixed here. The height follows the ratio, and if it exceeds an
                // AT_MOST height, the height is capped and the width is recomputed from it.
                heightSize = widthSpecSize;
                widthSize = (videoHeight * heightSize) / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && widthSize > heightSpecSize) {
                    widthSize = heightSpecSize;
                    heightSize = (videoWidth * heightSpecSize) / videoHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                widthSize = heightSpecSize;
                heightSize = (videoWidth * widthSize) / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && heightSize > widthSpecSize) {
                    heightSize = widthSpecSize;
                    widthSize = (videoHeight * widthSpecSize) / videoWidth;
                }
            } else {
                // Neither side is exact, so the video's own size is used, scaled down first to an
                // AT_MOST height and then to an AT_MOST width. Integer division rounds each result
                // down.
                int tempHeightSize = videoWidth;
                int tempWidthSize = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && tempWidthSize > heightSpecSize) {
                    tempWidthSize = heightSpecSize;
                    tempHeightSize = (videoWidth * heightSpecSize) / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && tempHeightSize > widthSpecSize) {
                    heightSize = widthSpecSize;
                    widthSize = (videoHeight * widthSpecSize) / videoWidth;
                } else {
                    heightSize = tempHeightSize;
                    widthSize = tempWidthSize;
                }
            }
        }
        setMeasuredDimension(heightSize, widthSize);
    }
}
