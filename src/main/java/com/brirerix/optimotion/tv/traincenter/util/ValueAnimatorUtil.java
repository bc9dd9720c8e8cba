/*
 * Reads and writes ValueAnimator's static sDurationScale field by reflection, setting it back to 1
 * when it is found at 0.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

public class ValueAnimatorUtil {

    private ValueAnimatorUtil() {
    }

    /**
     * 检查动画缩放
     */
    public static void ensureAnimationScale() {
        // A failed read returns -1, so in that case the scale is left alone.
        if (getAnimationScale() == 0) {
            setAnimationScale();
        }
    }

    /**
     * 设置动画缩放
     */
    public static void setAnimationScale() {
        try {
            Field scaleField = getScaleField();
            // The field is static, so the target object is null.
            scaleField.setFloat(null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static float getAnimationScale() {
        float scale = -1;
        try {
            Field scaleField = getScaleField();
            scale = scaleField.getFloat(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scale;
    }

    /**
     * 获取ValueAnimator.sDurationScale属性
     *
     * @return 已设为可访问的sDurationScale字段
     * @throws NoSuchFieldException 字段不存在时
     */
    private static Field getScaleField() throws NoSuchFieldException {
        // Where the field is missing or cannot be opened, the exception reaches the caller's
        // catch, which prints it and changes nothing.
        Field field = ValueAnimator.class.getDeclaredField("sDurationScale");
        field.setAccessible(true);
        return field;
    }
}
