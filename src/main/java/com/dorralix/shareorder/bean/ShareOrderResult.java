/*
 * Adds a list of ShareOrder records and a total count to the EmResult type.
 */
package com.dorralix.shareorder.bean;

import com.evterel.component.result.EmResult;

import java.util.List;

public class ShareOrderResult extends EmResult {
    public List<ShareOrder> data;
    public int total;
}
