/*
 * Defines the callbacks that the ride fragments use to hand user actions to the object that
 * implements it: pricing, ordering, booking time, location refresh, cancelling, coupons, the
 * payment dialog and place picking.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

public interface ActFragmentBridge {

    void queryPrice(Long businessId, Long companyId, Long modelId);

    void createOrder(long startTime, Double budgetFee, boolean prepayment, long businessId, long companyId, long modelId, String passengerName, String phoneNo, int isTaxiNormal);

    void choseBookTime();

    void locRefresh();

    void cancelOrder();

    void waitAcepte();

    void showDialog(Context context);

    void choseCoupon();

    void toChosePlace(int type);
}
