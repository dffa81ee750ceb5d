/*
 * Pairs a name with a detail string; both are set by the constructor and stay public.
 */
package com.garvoza.dzbus.entity;

public class StationNameBean {

    public String name;
    public String nameDetail;


    public StationNameBean(String name, String nameDetail) {
        this.name = name;
        this.nameDetail = nameDetail;
    }

}
