/*
 * EmResult envelope carrying NoticeBean rows in data plus an int total.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class NoticeListResult extends EmResult {
    public int total;
    public List<NoticeBean> data;
}
