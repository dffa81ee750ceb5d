/*
 * An EmResult holding a list of refund detail rows.
 */
package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

import java.util.ArrayList;
import java.util.List;

public class RefundDetail extends EmResult {

    private List<RefundDetailListBean> dataList;

    public List<RefundDetailListBean> getDataList() {
        // Returns a fresh empty list when unset, so adding to that list stores nothing in this
        // object.
        return dataList == null ? new ArrayList<>() : dataList;
    }

    public void setDataList(List<RefundDetailListBean> dataList) {
        this.dataList = dataList;
    }
}
