/*
 * Three int constants, 0 to 2, grouped under an IntDef so lint can flag annotated fields, methods
 * or parameters given any other value.
 */
package com.brirerix.opticatch.usbcamera.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@IntDef({CameraType.AUTO_CAMERA,CameraType.USB_CAMERA,CameraType.ANDROID_CAMERA})
@Target({ElementType.FIELD,ElementType.METHOD,ElementType.PARAMETER})
public @interface CameraType {
    int AUTO_CAMERA = 0;


    int USB_CAMERA = 1;


    int ANDROID_CAMERA = 2;
}
