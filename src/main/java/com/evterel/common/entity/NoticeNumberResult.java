/*
 * Carries a single integer value in its data field.
 */
package com.evterel.common.entity;

public class NoticeNumberResult {

    public int data;

}
