package com.evterel.personal.entity;

/**
 * The promoter's invitation link.
 */
public class MyPopularizeUrlBean {
    public String url;
}
