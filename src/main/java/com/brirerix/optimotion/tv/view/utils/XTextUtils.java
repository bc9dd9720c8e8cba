package com.brirerix.optimotion.tv.view.utils;

public final class XTextUtils {

    private XTextUtils() {}

    /** True when the text is one or more ASCII digits, e.g. "12"; false for null, "", "-1", "1.5". */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
