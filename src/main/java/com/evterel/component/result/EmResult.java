package com.evterel.component.result;

import java.io.Serializable;

/**
 * 接口返回: {"code":1,"message":"..."}; code 1 is success. Subclasses add their own fields.
 */
public class EmResult implements Serializable {

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
