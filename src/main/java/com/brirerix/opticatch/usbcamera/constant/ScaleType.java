/*
 * Ten int constants offset from MATRIX (1), grouped under an IntDef that may be placed only on
 * parameters and fields, so lint can flag values outside the set.
 */
package com.brirerix.opticatch.usbcamera.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention means the annotation is gone after compilation and has no runtime effect.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ScaleType.MATRIX,ScaleType.FIT_CENTER,ScaleType.FIT_END,ScaleType.FIT_START,ScaleType.FIT_XY,ScaleType.CENTER,ScaleType.CENTER_CROP,ScaleType.CENTER_CROP_HORIZONTAL,
        ScaleType.CENTER_CROP_VERTICAL,ScaleType.CENTER_INSIDE})
@Target({ElementType.PARAMETER,ElementType.FIELD})
public @interface ScaleType {
    int MATRIX = 1;
    int FIT_XY = MATRIX + 1;
    int FIT_START = MATRIX + 2;
    int FIT_CENTER = MATRIX + 3;
    int FIT_END = MATRIX + 4;
    int CENTER = MATRIX + 5;
    int CENTER_INSIDE = MATRIX + 6;
    int CENTER_CROP = MATRIX + 7;
    int CENTER_CROP_HORIZONTAL = MATRIX + 8;
    // This equals 16 rather than continuing the run at 10, so code must not treat the values as a
    // contiguous range.
    int CENTER_CROP_VERTICAL = MATRIX + 15;
}
