/*
 * Three int constants, 1 to 3, grouped under an IntDef so lint can limit annotated fields, methods
 * and parameters to these values.
 */
package com.brirerix.opticatch.usbcamera.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@IntDef({CameraApiLevel.LEGACY_LEVEL,CameraApiLevel.STABLE_LEVEL,CameraApiLevel.FEATURE_LEVEL})
@Target({ElementType.FIELD,ElementType.METHOD,ElementType.PARAMETER})
public @interface CameraApiLevel {
    int LEGACY_LEVEL = 1;
    int STABLE_LEVEL = 2;
    int FEATURE_LEVEL = 3;
}
