/*
 * Runtime exception that carries a numeric error code with its message; the code stays 0 when only
 * a message is given.
 */
package com.evterel.component.network;

/**
 * Description :自定义异常
 */
public class ApiException extends RuntimeException {

    private int code;

    public ApiException(int code, String msg) {
        this(msg);
        this.code = code;
    }

    public ApiException(String message) {
        super(message);
    }

    public int getErrCode() {
        return this.code;
    }
}
