/*
 * Provides one process-wide logger instance, created lazily with double-checked locking. Each
 * static helper maps to a fixed priority (1, 2, 4, 8 or 16) and funnels into a single instance
 * method. That method writes a one-time header entry at priority 32, once a non-empty header
 * string is available. It then passes every entry to e.a, and also to b_3 when d.a.a(c.b,
 * priority) returns true. b() runs d() and clears the singleton, so the next a() call builds a
 * fresh instance with the header flag set again.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {
    /**
     * volatile so that the unlocked null check in a() sees a fully constructed instance.
     */
    public static volatile f a_3 = null;
    /**
     * Set to true whenever an instance is built, and cleared only after the header has been
     * written.
     */
    private static boolean d_3;
    /**
     * Built once when the class initializes, using the directory c() returns at that moment, so
     * every instance shares it.
     */
    protected static final b c_3 = new b(c(), c.m, c.g, c.h, c.c, c.i, 10, c.e, c.n);
    protected a b_3 = new a(c_3);

    public static f a() {
        if (a_3 == null) {
            synchronized (f.class) {
                if (a_3 == null) {
                    d_3 = true;
                    a_3 = new f();
                }
            }
        }
        return a_3;
    }

    private f() {
    }

    protected void a(int priority, String tag, String msg, Throwable tr) {
        // the SDK header line is written once, before the first entry
        if (d_3) {
            String header = com.tencent.open.utils.d.b();
            // If the header string is empty, d_3 stays true and the next call tries the header
            // again.
            if (!TextUtils.isEmpty(header)) {
                header = header + " SDK_VERSION:3.1.2.lite";
                if (this.b_3 == null) {
                    return;
                }
                // The header goes to both destinations at priority 32, without the d.a.a check
                // used for ordinary entries below.
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                d_3 = false;
            }
        }
        e.a.b(priority, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        if (d.a.a(c.b, priority) && this.b_3 != null) {
            this.b_3.b(priority, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        }
    }

    public static final void a(String tag, String msg) {
        a().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg) {
        a().a(2, tag, msg, null);
    }

    public static final void a(String tag, String msg, Throwable tr) {
        a().a(2, tag, msg, tr);
    }

    public static final void c(String tag, String msg) {
        a().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg) {
        a().a(8, tag, msg, null);
    }

    public static final void e(String tag, String msg) {
        a().a(16, tag, msg, null);
    }

    public static final void b(String tag, String msg, Throwable tr) {
        a().a(16, tag, msg, tr);
    }

    /**
     * f.a() creates an instance if none exists, so d() always runs on a live instance before the
     * field is cleared.
     */
    public static void b() {
        synchronized (f.class) {
            f.a().d();
            if (a_3 != null) {
                a_3 = null;
                return;
            }
        }
    }

    protected static File c() {
        String name = c.d;
        boolean useSdcard = false;
        d.c config = d.b.b();
        // External storage is chosen only when a config is present and its c() value is greater
        // than c.f. Otherwise the file goes under the directory from utils.d.c().
        if (config != null && config.c() > c.f) {
            useSdcard = true;
        }
        if (useSdcard) {
            return new File(Environment.getExternalStorageDirectory(), name);
        }
        return new File(com.tencent.open.utils.d.c(), name);
    }

    protected void d() {
        if (this.b_3 != null) {
            // b_3 is nulled after these two calls, so a second d() on the same instance does
            // nothing.
            this.b_3.a();
            this.b_3.b();
            this.b_3 = null;
        }
    }
}
