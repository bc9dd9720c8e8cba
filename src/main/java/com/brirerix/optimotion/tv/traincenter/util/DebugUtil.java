/*
 * Holds one static StringBuilder shared across the whole process.
 */
package com.brirerix.optimotion.tv.traincenter.util;

public class DebugUtil {
    public static StringBuilder buffer = new StringBuilder();
}
