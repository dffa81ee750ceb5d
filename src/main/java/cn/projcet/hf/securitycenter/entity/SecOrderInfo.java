package cn.projcet.hf.securitycenter.entity;

/**
 * The running order the safety centre shares or reports: driver, car, appointment and route.
 * appointTime is in seconds.
 */
public class SecOrderInfo {
    public long orderId;
    public String orderNo;
    public String serviceType;
    public int status;
    public long driverId;
    public String driverName;
    public double star;
    public String portraitPath;
    public String driverPhone;
    public String brand;
    public String model;
    public String vehicleColor;
    public String vehicleNo;
    public String photo;
    public long appointTime;
    public String appointAddress;
    public String endAddress;
}
