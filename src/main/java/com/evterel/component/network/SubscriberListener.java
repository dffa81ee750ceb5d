/*
 * Receives each successful result that MySubscriber passes to onNext.
 */
package com.evterel.component.network;

public interface SubscriberListener<T> {

    void onNext(T t);
}
