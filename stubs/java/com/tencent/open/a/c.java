// Stand-in for the QQ Open SDK's com.tencent.open.a.c (log settings); only the constants com.tencent.open.a.f reads.
package com.tencent.open.a;

public class c {
    /** priorities written to the file: 1 verbose .. 32 header, all */
    public static int b = 63;
    public static String c = "OpenSDK.Client.File.Tracer";
    public static String d = "Tencent/msflogs/com/tencent/mobileqq/opensdk/";
    public static String e = ".log";
    /** free external storage (bytes) needed to log there */
    public static long f = 8 * 1024 * 1024;
    /** buffer size in chars */
    public static int g = 8 * 1024;
    public static int h = 10;
    public static long i = 60 * 1000;
    public static int m = 63;
    public static long n = 7 * 24 * 60 * 60 * 1000L;
}
