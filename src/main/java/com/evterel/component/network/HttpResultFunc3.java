package com.evterel.component.network;

import com.evterel.component.result.EmResult2;

import rx.functions.Func1;

/**
 * filter step for EmResult2: failed results are dropped after their message is shown.
 */
public class HttpResultFunc3<T> implements Func1<EmResult2<T>, Boolean> {

    @Override
    public Boolean call(EmResult2<T> result) {
        if (result.getCode() == ErrCode.SUCCESS.getCode()) {
            return true;
        }
        HttpResultFunc.showMessage(result.getMessage());
        return false;
    }
}
