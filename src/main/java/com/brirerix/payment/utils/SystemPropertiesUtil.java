/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * looking up its get and getInt methods once and reusing them.
 */
package com.brirerix.payment.utils;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties Utils
 */
public class SystemPropertiesUtil {

    private static Class<?> systemPropertiesClass;
    private static Method getMethod;
    private static Method getIntMethod;

    /**
     * The lookup repeats on each call only while the class is unresolved. Any failure is printed
     * and leaves the Method fields null, so the invoke below throws and the caller returns null or
     * the default.
     */
    private static void initMethods() {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", new Class[]{String.class, int.class});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String get(String key) {
        initMethods();
        String value = null;
        try {
            // The target methods are static, so the object passed to invoke is ignored.
            value = (String) getMethod.invoke(systemPropertiesClass, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns defValue when the property is unset, empty or cannot be read.
     */
    public static String get(String key, String defValue) {
        String value = get(key);
        return (value == null || value.isEmpty()) ? defValue : value;
    }

    public static int getInt(String key, int defValue) {
        initMethods();
        int value = defValue;
        try {
            value = (int) getIntMethod.invoke(systemPropertiesClass, new Object[]{key, defValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Yields -1 when the property cannot be read.
     */
    public static int getSdkVersion() {
        return getInt("ro.build.version.sdk", -1);
    }

}
