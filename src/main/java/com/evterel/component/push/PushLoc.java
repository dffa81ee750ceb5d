package com.evterel.component.push;

import java.util.List;

/**
 * Location payload: coordinates plus the orders, app key, passenger and company it concerns.
 */
public class PushLoc {
    public double longitude;//经度
    public double latitude;//纬度
    public List<PushOrder> orderInfo;
    public String appKey;
    public long passengerId;
    public long companyId;
}
