package com.evterel.component.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FormatUtils {

    /**
     * URL-decodes a form or query value (UTF-8).
     */
    public static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }
}
