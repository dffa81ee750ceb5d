// Stand-in for the Paymax (Lakala) billing SDK's com.swwx.paymax.PayResult (not served).
package com.swwx.paymax;

public class PayResult {

    private final int code;

    public PayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
