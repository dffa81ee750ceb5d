/*
 * Notice entry holding its text content and creation time.
 */
package com.evterel.personal.entity;

public class NoticeBean {
    public String content;
    public long created;
}
