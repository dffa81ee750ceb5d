/*
 * Holds the text of one cancel reason in tagContent.
 */
package com.evterel.common.entity;

public class CancelReason {

    public String tagContent;

}
