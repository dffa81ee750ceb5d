/*
 * Serializable feedback record tied to an order through both orderNo and orderId. It holds
 * content, replyContent, serviceType, a creation time, and int status and isRead codes.
 */
package com.evterel.personal.entity;

import java.io.Serializable;

public class FeedBackItem implements Serializable{
    public String orderNo;
    public int status;
    public int isRead;
    public long created;
    public String serviceType;
    public String content;
    public String replyContent;
    public long id;
    public long orderId;
}
