package com.evterel.component.decoration;

/**
 * An adapter whose items have group headers; null for a position without an item.
 */
public interface StickyAdapter {

    Sticky getSticky(int position);
}
