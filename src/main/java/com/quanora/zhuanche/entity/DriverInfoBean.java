package com.quanora.zhuanche.entity;

/**
 * The driver and car behind a scanned QR code, with the ids an order for that driver is priced with.
 * childBusinessType 2 is a taxi meter (no estimate).
 */
public class DriverInfoBean {

    private long businessId;
    private long companyId;
    private long modelId;
    private int childBusinessType;
    private String vehicleNo;
    private String model;
    private String vehicleColor;
    private String driverName;
    private String headPortrait;
    private double driverScore;

    public long getBusinessId() {
        return businessId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getModelId() {
        return modelId;
    }

    public int getChildBusinessType() {
        return childBusinessType;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getModel() {
        return model;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public double getDriverScore() {
        return driverScore;
    }
}
