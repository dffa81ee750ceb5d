package com.evterel.common.entity;

/**
 * System switches.
 */
public class SystemBean {
    /**
     * 是否开启短信验证码1 开启 0 没有开启
     */
    public int captchaCode;
}
