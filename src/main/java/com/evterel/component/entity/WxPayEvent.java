/*
 * Carries one boolean fixed at construction and read back through isSuc.
 */
package com.evterel.component.entity;

public class WxPayEvent {
    private boolean suc;

    public WxPayEvent(boolean suc) {
        this.suc = suc;
    }

    public boolean isSuc() {
        return suc;
    }
}
