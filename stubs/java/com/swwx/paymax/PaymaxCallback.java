// Stand-in for the Paymax (Lakala) billing SDK's com.swwx.paymax.PaymaxCallback (not served).
package com.swwx.paymax;

public interface PaymaxCallback<T extends PayResult> {

    void onPayFinished(T payResult);
}
