package com.evterel.component.network;

/**
 * Gets results only; errors are shown by MySubscriber.
 */
public interface NoErrSubscriberListener<T> extends SubscriberListener<T> {
}
