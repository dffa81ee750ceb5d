package com.evterel.component.push;

/**
 * Receives driver location and order status updates dispatched by an OrderChangeSubject such as
 * MessageReceiver.
 */
public interface OrderChangeObserver {

    void onDriverLocChange(long orderId,double latitude,double longitude,float bearing,String type);

    void onOrderStatusChange(long orderId,int status,String serviceType);
}
