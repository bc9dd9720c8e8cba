// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.NiceVideoPlayer3: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

/** The same player as NiceVideoPlayer4, drawn on a NiceSurfaceView that keeps the video's aspect ratio. */
public class NiceVideoPlayer3 extends NiceVideoPlayer4 {

    public NiceVideoPlayer3(Context context) {
        super(context);
    }

    public NiceVideoPlayer3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRenderView() {
        NiceSurfaceView surfaceView = new NiceSurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setSurface(null);
            }
        });
        return surfaceView;
    }

    @Override
    protected void onVideoSizeChanged(View renderView, int width, int height) {
        if (renderView instanceof NiceSurfaceView) {
            ((NiceSurfaceView) renderView).setVideoSize(width, height);
        }
    }
}
