/*
 * Four consecutive int constants, 0 to 3, each offset from MIRROR_NORMAL and grouped under an
 * IntDef so lint can reject other values at annotated sites.
 */
package com.brirerix.opticatch.usbcamera.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention drops the annotation after compilation, so it serves only lint and IDE checks.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({MirrorType.MIRROR_NORMAL,MirrorType.MIRROR_HORIZONTAL,MirrorType.MIRROR_VERTICAL,MirrorType.MIRROR_BOTH})
@Target({ElementType.FIELD,ElementType.METHOD,ElementType.PARAMETER})
public @interface MirrorType {
    int MIRROR_NORMAL = 0;
    int MIRROR_HORIZONTAL = MIRROR_NORMAL + 1;
    int MIRROR_VERTICAL = MIRROR_NORMAL + 2;
    int MIRROR_BOTH = MIRROR_NORMAL + 3;
}
