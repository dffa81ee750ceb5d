package com.evterel.component.utils;

import java.text.DecimalFormat;

public class CommonUtil {

    /**
     * Drops trailing zeros: 10.0 gives "10", 8.50 gives "8.5".
     */
    public static String d2s(double d) {
        return d2s(d, "0.##");
    }

    public static String d2s(double d, String pattern) {
        return new DecimalFormat(pattern).format(d);
    }

    /**
     * Label of one booked seat: code is the seat number of the vehicle's seat layout (type).
     */
    public static String getPassengerDesc(int type, int code) {
        return code + "号座";
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
