/*
 * Holds one business with its vehicle models and gives it value equality over all five fields.
 * equals and hashCode use the same fields, so two businesses with equal ids, name, types and model
 * lists are interchangeable in hash-based collections.
 */
package com.quanora.zhuanche.entity;

import com.evterel.common.entity.VehicleModel;

import java.util.List;

/**
 * One special-car business (a tab on the place screen) with its vehicle models.
 * childBusinessType 3 is a booked ride; isTaxiNormal 0 is ride-hailing with an estimate, else taxi meter.
 */
public class ZcBusiness {

    private long businessId;
    private String businessName;
    private int isTaxiNormal;

    /**
     * Public and read by equals and hashCode, so changing it while the object sits in a hash-based
     * set or map key breaks lookups.
     */
    public int childBusinessType;

    public List<VehicleModel> businessVehicleModelVos;

    public String getText() {
        return businessName;
    }

    public int getIsTaxiNormal() {
        return isTaxiNormal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZcBusiness that = (ZcBusiness) o;

        // Compares the cheap primitive fields first, before the name and the model list.
        if (businessId != that.businessId) return false;
        if (childBusinessType != that.childBusinessType) return false;
        if (isTaxiNormal != that.isTaxiNormal) return false;
        if (businessName != null ? !businessName.equals(that.businessName) : that.businessName != null)
            return false;
        // The model list compares element by element through List.equals, and two null lists count
        // as equal.
        return businessVehicleModelVos != null ? businessVehicleModelVos.equals(that.businessVehicleModelVos) : that.businessVehicleModelVos == null;
    }

    @Override
    public int hashCode() {
        // Example: businessId 5, null name and list, childBusinessType 3 and isTaxiNormal 0 give
        // 5, then 155, 4808, 149048 and finally 4620488.
        int result = (int) (businessId ^ (businessId >>> 32));
        result = 31 * result + (businessName != null ? businessName.hashCode() : 0);
        result = 31 * result + childBusinessType;
        result = 31 * result + isTaxiNormal;
        result = 31 * result + (businessVehicleModelVos != null ? businessVehicleModelVos.hashCode() : 0);
        return result;
    }
}
