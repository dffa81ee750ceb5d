package com.evterel.common.entity;

/**
 * Token returned by refresh_token.
 */
public class NewToken {

    public String token;
}
