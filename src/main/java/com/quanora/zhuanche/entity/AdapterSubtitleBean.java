package com.quanora.zhuanche.entity;

/**
 * Detail row under a section title of the fee list: a key and a value like the title row.
 */
public class AdapterSubtitleBean extends AdapterTitleBean {

    @Override
    public int getIType() {
        return SUBTITLE;
    }
}
