package com.evterel.component.push;

import android.content.Context;

/**
 * Registry for order-change observers that also fans out location and status changes; the status
 * method takes a Context, which MessageReceiver uses to broadcast when no observer is registered.
 */
public interface OrderChangeSubject {

    void addObserver(OrderChangeObserver o);

    void deleteObserver(OrderChangeObserver o);

    void onDriverLocChange(long orderId,double latitude,double longitude,float bearing,String type);

    void onOrderStatusChange(Context context,long orderId,int status,String serviceType);
}
