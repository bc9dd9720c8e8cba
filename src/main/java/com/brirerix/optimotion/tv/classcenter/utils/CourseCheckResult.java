/*
 * Annotation holding the int codes that CourseCheckUtil.checkCourse emits; each code's meaning
 * follows from where it is emitted there.
 */
package com.brirerix.optimotion.tv.classcenter.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

// 检测课程本身是否可用的检查结果
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE})
public @interface CourseCheckResult {
    int RESULT_ONE = 1;
    int RESULT_TWO = 2;
    int RESULT_THREE = 3;
    int RESULT_FOUR = 4;
    int RESULT_FIVE = 5;
}
