/*
 * Event carrying the CompanyInfo for a region change, set in the constructor.
 */
package com.evterel.common.entity;

import com.evterel.component.entity.CompanyInfo;

public class RegionChangeEvent {
    public RegionChangeEvent(CompanyInfo companyInfo){
        this.companyInfo = companyInfo;
    }
    public CompanyInfo companyInfo;
}
