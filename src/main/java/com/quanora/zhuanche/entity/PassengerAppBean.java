package com.quanora.zhuanche.entity;

/**
 * A business the platform opens to the passenger app; codeOrder 1 means scan-to-order is on.
 */
public class PassengerAppBean {

    private String serviceType;
    private int codeOrder;

    public String getServiceType() {
        return serviceType;
    }

    public int getCodeOrder() {
        return codeOrder;
    }
}
