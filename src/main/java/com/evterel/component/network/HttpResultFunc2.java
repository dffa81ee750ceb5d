package com.evterel.component.network;

import com.evterel.component.result.EmResult2;

import rx.functions.Func1;

/**
 * map step: gives the data of a successful result (may be null); a failed one becomes an
 * ApiException with the server's code and message.
 */
public class HttpResultFunc2<T> implements Func1<EmResult2<T>, T> {

    @Override
    public T call(EmResult2<T> result) {
        if (result.getCode() != ErrCode.SUCCESS.getCode()) {
            throw new ApiException(result.getCode(), result.getMessage());
        }
        return result.getData();
    }
}
