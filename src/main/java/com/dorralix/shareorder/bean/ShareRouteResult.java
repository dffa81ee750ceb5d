/*
 * Adds a list of ShareRoute records and a total count to EmResult.
 */
package com.dorralix.shareorder.bean;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * 拼车路线结果
 */
public class ShareRouteResult extends EmResult {
    public List<ShareRoute> data;
    public int total;
}
