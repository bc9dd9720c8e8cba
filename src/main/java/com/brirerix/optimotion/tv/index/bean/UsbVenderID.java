package com.brirerix.optimotion.tv.index.bean;

import android.util.SparseArray;

/**
 * USB vendor ids of known camera makers. vendorName gives null for any other vendor.
 */
public class UsbVenderID {
    private static final SparseArray<String> VENDORS = new SparseArray<>();

    static {
        VENDORS.put(0x046d, "Logitech");
        VENDORS.put(0x045e, "Microsoft");
        VENDORS.put(0x0c45, "Microdia");
        VENDORS.put(0x1bcf, "Sunplus");
        VENDORS.put(0x0bda, "Realtek");
        VENDORS.put(0x05a3, "ARC International");
        VENDORS.put(0x1e4e, "Cubeternet");
        VENDORS.put(0x0ac8, "Z-Star Microelectronics");
    }

    public static String vendorName(int vendorId) {
        return VENDORS.get(vendorId);
    }
}
