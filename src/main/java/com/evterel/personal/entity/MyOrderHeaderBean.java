package com.evterel.personal.entity;

import com.evterel.personal.interfaces.IType;

/**
 * Header row for the order list, with view type HEADER.
 */
public class MyOrderHeaderBean implements IType {
    @Override
    public int getIType() {
        return HEADER;
    }
}
