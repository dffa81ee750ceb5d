// Stand-in for the QQ Open SDK's com.tencent.open.a.d (log helpers); only what com.tencent.open.a.f calls.
package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

public class d {

    public static class a {
        /** true when the priority is in the mask */
        public static boolean a(int mask, int priority) {
            return (mask & priority) == priority;
        }
    }

    public static class b {
        /** the external storage, or null when it is not mounted */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new c(Environment.getExternalStorageDirectory().getPath());
        }
    }

    public static class c {
        private final String path;

        c(String path) {
            this.path = path;
        }

        /** free bytes */
        public long c() {
            try {
                return new StatFs(path).getAvailableBytes();
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }
}
