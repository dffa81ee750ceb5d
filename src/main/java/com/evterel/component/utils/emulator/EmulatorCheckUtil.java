/*
 * Guesses whether the app runs in an emulator by matching Build fields against known strings; a
 * lazily created shared instance holds no state.
 */
package com.evterel.component.utils.emulator;

import android.content.Context;
import android.os.Build;

public class EmulatorCheckUtil {

    private static EmulatorCheckUtil instance;

    /**
     * synchronized so two threads calling this first at the same time cannot both create an
     * instance.
     */
    public static synchronized EmulatorCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new EmulatorCheckUtil();
        }
        return instance;
    }

    /**
     * Build values that the SDK emulator, Genymotion and x86 images report.
     */
    public boolean isEmulator(Context context) {
        // Any single match is enough. The context argument is not read, and a device whose Build
        // values happen to contain one of these strings is also reported as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.startsWith("sdk");
    }
}
