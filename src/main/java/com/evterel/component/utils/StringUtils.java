package com.evterel.component.utils;

public class StringUtils {

    /**
     * null, "" and whitespace only count as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
