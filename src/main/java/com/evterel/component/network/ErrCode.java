/*
 * Maps each server result code to its default message. SUCCESS (1) is the only code the result
 * checks accept, and 4010 triggers a local logout.
 */
package com.evterel.component.network;

/**
 * Codes of the result envelope (EmResult.code).
 */
public enum ErrCode {

    SUCCESS(1, "成功"),
    UNOPENED_BUSINESS_ERR(4001, "当前区域未开通业务"),
    ORDER_IS_NULL_ERR(4002, "订单不存在"),
    QUERY_VALIDATE_ERR(4003, "订单校验失败"),
    BOOKORDER_TIMEOUT(4004, "预约超时"),
    TOKEN_INVALID(4010, "登录已失效,请重新登录");

    private final int code;

    private final String msg;

    ErrCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
