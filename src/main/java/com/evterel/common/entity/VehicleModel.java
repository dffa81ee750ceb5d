/*
 * A vehicle model with id, name, picture, remark, company and business ids; equals and hashCode
 * both cover all six fields.
 */
package com.evterel.common.entity;

public class VehicleModel {
    public long modelId;
    public String modelName;
    public String modelPicture;
    public String vehicleRemark;
    public long companyId;
    public long businessId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleModel that = (VehicleModel) o;

        // The long fields are checked first, and the strings are then compared null-safely.
        if (modelId != that.modelId) return false;
        if (companyId != that.companyId) return false;
        if (businessId != that.businessId) return false;
        if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null)
            return false;
        if (modelPicture != null ? !modelPicture.equals(that.modelPicture) : that.modelPicture != null)
            return false;
        return vehicleRemark != null ? vehicleRemark.equals(that.vehicleRemark) : that.vehicleRemark == null;

    }

    @Override
    public int hashCode() {
        // Each long folds into an int by XORing its high and low halves; for example, a modelId of
        // (1L<<32)|5 gives 1^5 = 4.
        int result = (int) (modelId ^ (modelId >>> 32));
        result = 31 * result + (modelName != null ? modelName.hashCode() : 0);
        result = 31 * result + (modelPicture != null ? modelPicture.hashCode() : 0);
        result = 31 * result + (vehicleRemark != null ? vehicleRemark.hashCode() : 0);
        result = 31 * result + (int) (companyId ^ (companyId >>> 32));
        result = 31 * result + (int) (businessId ^ (businessId >>> 32));
        return result;
    }
}
