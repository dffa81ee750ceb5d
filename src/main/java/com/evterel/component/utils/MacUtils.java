/*
 * Reads the wlan0 MAC address from the network interfaces and returns it as upper-case hex pairs
 * joined by colons, falling back to DEFAULT_MAC.
 */
package com.evterel.component.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The wlan0 hardware address; the system's fixed placeholder when it cannot be read.
     */
    public static String getMobileMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A null or empty address ends the search and returns the default.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                // Drops the trailing colon, so the bytes 0A and FF give "0A:FF".
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            // Any failure while listing interfaces also ends in the default.
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
