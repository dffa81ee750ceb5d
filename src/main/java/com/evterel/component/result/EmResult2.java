/*
 * Adds a typed data payload and an int total to the code and message kept by EmResult; total stays
 * 0 when it is never set.
 */
package com.evterel.component.result;

/**
 * 接口返回: {"code":1,"message":"...","data":...,"total":n}
 */
public class EmResult2<T> extends EmResult {

    private T data;

    private int total;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
