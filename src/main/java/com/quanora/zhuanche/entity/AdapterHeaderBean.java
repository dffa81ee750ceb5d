package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Header row of the fee list: the model name.
 */
public class AdapterHeaderBean implements IType {

    private String modelName;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public int getIType() {
        return HEADER;
    }
}
