// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;usb-device&gt; entry of a device filter XML resource (the format of Android's USB host
 * filters: attributes vendor-id, product-id, class, subclass, protocol, decimal or 0x-hex). An
 * attribute left out matches anything.
 */
public final class DeviceFilter {
    private static final String TAG = "DeviceFilter";

    public final int mVendorId;
    public final int mProductId;
    public final int mClass;
    public final int mSubclass;
    public final int mProtocol;

    public DeviceFilter(int vendorId, int productId, int clasz, int subclass, int protocol) {
        mVendorId = vendorId;
        mProductId = productId;
        mClass = clasz;
        mSubclass = subclass;
        mProtocol = protocol;
    }

    /**
     * Every &lt;usb-device&gt; element of the XML resource, in document order; empty when the
     * resource cannot be read.
     */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(
                            intAttribute(parser, "vendor-id"),
                            intAttribute(parser, "product-id"),
                            intAttribute(parser, "class"),
                            intAttribute(parser, "subclass"),
                            intAttribute(parser, "protocol")));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "getDeviceFilters", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null || value.trim().isEmpty()) {
            return -1;
        }
        try {
            return Integer.decode(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad " + name + ": " + value);
            return -1;
        }
    }

    private boolean matches(int clasz, int subclass, int protocol) {
        return (mClass == -1 || clasz == mClass)
                && (mSubclass == -1 || subclass == mSubclass)
                && (mProtocol == -1 || protocol == mProtocol);
    }

    /**
     * Vendor and product must match when given; class/subclass/protocol must match the device's
     * own or those of one of its interfaces.
     */
    public boolean matches(UsbDevice device) {
        if (mVendorId != -1 && device.getVendorId() != mVendorId) {
            return false;
        }
        if (mProductId != -1 && device.getProductId() != mProductId) {
            return false;
        }
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceFilter)) {
            return false;
        }
        DeviceFilter f = (DeviceFilter) o;
        return mVendorId == f.mVendorId && mProductId == f.mProductId && mClass == f.mClass
                && mSubclass == f.mSubclass && mProtocol == f.mProtocol;
    }

    @Override
    public int hashCode() {
        return (((mVendorId * 31 + mProductId) * 31 + mClass) * 31 + mSubclass) * 31 + mProtocol;
    }

    @Override
    public String toString() {
        return "DeviceFilter[vendor=" + mVendorId + ",product=" + mProductId + ",class=" + mClass
                + ",subclass=" + mSubclass + ",protocol=" + mProtocol + "]";
    }
}
