package com.brirerix.opticatch.usbcamera.permission.bean;

/**
 * Outcome of one runtime permission in an each-style request.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * True when the permission was denied and the system suggests explaining why before asking
     * again; always false for a granted permission.
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
