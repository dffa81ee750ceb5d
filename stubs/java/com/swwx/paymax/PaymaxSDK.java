// Stand-in for the Paymax (Lakala) billing SDK's com.swwx.paymax.PaymaxSDK (not served): no payment app exists here, so every payment ends unpaid.
package com.swwx.paymax;

import android.app.Activity;

public class PaymaxSDK {

    /** The SDK's result code "pay failed". */
    private static final int CODE_PAY_FAILED = 4002;

    public static void payWithAliToken(String json, Activity activity, PaymaxCallback callback) {
        if (callback != null) {
            callback.onPayFinished(new PayResult(CODE_PAY_FAILED));
        }
    }
}
