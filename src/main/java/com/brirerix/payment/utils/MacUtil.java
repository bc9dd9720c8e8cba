/*
 * Builds a device identifier from the hardware address of a network interface that has a
 * non-loopback IPv4 address, formatting each byte as two hex digits joined by underscores. If no
 * such address is found, it returns a fixed colon-separated string instead.
 */
package com.brirerix.payment.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 通过MAC地址获取用户唯一ID。
 */
public class MacUtil {

    /**
     * Formats one byte as two hex digits plus an underscore. 0x05 gives "005_" and keeps "05_"; a
     * negative byte such as 0xAB gives "ffffffab" inside "00ffffffab_", of which the last three
     * characters "ab_" are kept.
     */
    private static String toHexByte(byte b) {
        String s = "00" + Integer.toHexString(b) + "_";
        return s.substring(s.length() - 3);
    }

    /**
     * 通过MAC地址获取用户唯一ID。
     */
    public static final String getMacAddress2() {
        StringBuffer sb = new StringBuffer();
        byte[] addr = null;
        try {
            for (Enumeration<NetworkInterface> enNet = NetworkInterface.getNetworkInterfaces(); enNet != null && enNet.hasMoreElements(); ) {
                NetworkInterface net = enNet.nextElement();
                for (Enumeration<InetAddress> enAddr = net.getInetAddresses(); enAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enAddr.nextElement();
                    // A site-local address records the interface but keeps scanning. A routable
                    // one records it and ends only this interface's address loop, so a later
                    // interface can still replace addr.
                    if ((!inetAddress.isAnyLocalAddress()) && (inetAddress instanceof Inet4Address)) {
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress.isSiteLocalAddress()) {
                                addr = net.getHardwareAddress();
                            } else {
                                if (!inetAddress.isLinkLocalAddress()) {
                                    addr = net.getHardwareAddress();
                                    break;
                                }
                            }
                        }
                    }
                }

            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (addr != null) {
            for (int i = 0; i < addr.length; i++) {
                sb.append(toHexByte(addr[i]));
            }
            // Drops the trailing underscore; six bytes give 17 characters.
            return sb.substring(0, sb.length() - 1);
        } else {
            return "00:11:22:33:44:55";
        }
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        Log.e("", "wifi mac : " + macAddress);
        return macAddress;
    }


}
