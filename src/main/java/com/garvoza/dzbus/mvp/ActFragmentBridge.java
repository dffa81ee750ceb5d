/*
 * Host callback the running-order fragment uses to request order cancellation and location
 * refresh.
 */
package com.garvoza.dzbus.mvp;

public interface ActFragmentBridge {

    /**
     * 取消订单
     */
    void cancelOrder();

    /**
     * 刷新位置
     */
    void locRefresh();

}
