package com.evterel.component.network;

/**
 * Also gets the error code (ApiException code, -1 for network failures).
 */
public interface HaveErrSubscriberListener<T> extends SubscriberListener<T> {

    void onError(int code);
}
