/*
 * Lets a host screen handle the order cancellation and location refresh that the running-order
 * fragment asks for.
 */
package com.garvoza.pinche.mvp;

public interface ActFragmentBridge {

    void cancelOrder();

    void locRefresh();

}
