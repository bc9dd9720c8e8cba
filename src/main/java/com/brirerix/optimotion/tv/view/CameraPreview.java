/*
 * Shows a preview from a caller-supplied android.hardware.Camera on this SurfaceView and sizes the
 * view to a 16:9 box. The SurfaceHolder callbacks registered in the constructor start the preview
 * when the surface is created and restart it on every surface change. The Camera must therefore
 * already be open when the view is built and its surface appears.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String LOG_TAG = "camera_preview_tag";
    private SurfaceHolder holder;
    private Camera camera;
    private static final int defaultMode = Configuration.ORIENTATION_PORTRAIT;
    private int pendingWidth;
    private int pendingHeight;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        holder.lockCanvas();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            setZOrderMediaOverlay(false);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error setting camera preview: " + e.getMessage());
        }
        Log.d("qqq","created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("qqq","destroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Returns early when there is no surface, because a preview cannot be attached to a
        // missing surface.
        if (this.holder.getSurface()==null){
            return;
        }
        try {
            // Stops any running preview before re-attaching it. A failure here, for example when
            // no preview is running, is ignored so that the restart below still runs.
            camera.stopPreview();
        } catch (Exception e){
            // ignore
        }

        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
            Log.d("qqq", "surfaceChanged");

        } catch (Exception e){
            Log.d(LOG_TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("qqq","event");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width comes from the height alone and the width spec is ignored. A parent height of 720
        // px gives 720 * 16 / 9 = 1280 px, and integer division truncates, so a height of 100
        // gives 177.
        setMeasuredDimension(parentHeight * 16 / 9, parentHeight);
    }
}
