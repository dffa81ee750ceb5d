package com.evterel.component.decoration;

/**
 * An item that belongs to a group with a header.
 */
public interface Sticky {

    String groupTag();
}
