package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Bottom row of the fee list: the amount, the remark and the charging rule behind the "计费规则" link.
 */
public class AdapterBottomBean implements IType {

    private String budget;
    private long chargingId;
    private String desc;

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public long getChargingId() {
        return chargingId;
    }

    public void setChargingId(long chargingId) {
        this.chargingId = chargingId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getIType() {
        return BOTTOM;
    }
}
