/*
 * Holds one selectable ride business: its logo, display name, id, selection flag, booking and taxi
 * flags, child type and vehicle models. The icon/text accessors read and write the same fields as
 * getLogo and getBusinessName, so either pair sees the other's writes. equals and hashCode use the
 * same six fields (id, isBook, select, logo, name and the vehicle model list), so two instances
 * match by content. childBusinessType and isTaxiNormal take no part in either.
 */
package com.evterel.common.entity;

import java.util.List;

public class ZcBusiness {

    private String logo;
    private String businessName;
    private long businessId;
    private boolean select;
    private int isBook;
    private int isTaxiNormal;

    public long getBusinessId() {
        return businessId;
    }

    /**
     * The int argument is widened into the long field, so ids outside the int range cannot be set
     * through this method.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getIcon() {
        return logo;
    }

    public void setIcon(String logo) {
        this.logo = logo;
    }

    public String getText() {
        return businessName;
    }

    public void setText(String businessName) {
        this.businessName = businessName;
    }

    public String getLogo() {
        return logo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public int getIsBook() {
        return isBook;
    }

    public void setIsBook(int isBook) {
        this.isBook = isBook;
    }

    /**
     * Public and read directly: HomeActivity drops any business whose value is 3 before listing
     * businesses in the shake dialog.
     */
    public int childBusinessType;

    public int getChildBusinessType() {
        return childBusinessType;
    }

    public void setChildBusinessType(int childBusinessType) {
        this.childBusinessType = childBusinessType;
    }

    /**
     * Public list; HomeActivity reads the modelId of its first element when it creates an order.
     */
    public List<VehicleModel> businessVehicleModelVos;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ZcBusiness that = (ZcBusiness) o;

        if (businessId != that.businessId)
            return false;
        if (isBook != that.isBook)
            return false;
        if (select != that.select)
            return false;
        if (logo != null ? !logo.equals(that.logo) : that.logo != null)
            return false;
        if (businessName != null ? !businessName.equals(that.businessName) : that.businessName != null)
            return false;
        // List equality compares element by element, so this result depends on VehicleModel's own
        // equals.
        return businessVehicleModelVos != null ? businessVehicleModelVos.equals(that.businessVehicleModelVos) : that.businessVehicleModelVos == null;
    }

    @Override
    public int hashCode() {
        int result = logo != null ? logo.hashCode() : 0;
        result = 31 * result + (businessName != null ? businessName.hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, e.g. id 0x1_00000002
        // gives 1 ^ 2 = 3.
        result = 31 * result + (int) (businessId ^ (businessId >>> 32));
        result = 31 * result + isBook;
        result = 31 * result + (businessVehicleModelVos != null ? businessVehicleModelVos.hashCode() : 0);
        result = 31 * result + (select ? 1 : 0);
        return result;
    }

    public int getIsTaxiNormal() {
        return isTaxiNormal;
    }

    public void setIsTaxiNormal(int isTaxiNormal) {
        this.isTaxiNormal = isTaxiNormal;
    }
}
