/*
 * Extends the camera handler so surfaces keyed by an int id can be attached, removed, scaled and
 * mirrored, and so preview can start without an argument.
 */
package com.serenegiant.usb.common;

import android.view.Surface;

public interface ICameraHandlerMultiSurface<CameraOpenArgs, PreViewStartSurface> extends ICameraHandler<CameraOpenArgs, PreViewStartSurface> {

	void addSurface(int id, Surface surface, boolean isRecordable);

	void removeSurface(int id);

	void startPreview();

	void setPreviewSurfaceScaleType(int id, int scaleType, float xScale, float yScale, float[] matrix);

	void setPreviewMirror(int type);
}
