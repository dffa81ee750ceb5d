package com.garvoza.dzbus.entity;

import com.garvoza.dzbus.interfaces.IType;

/**
 * Row item whose view type comes from the constructor, not from the data.
 */
public class AirportLineBean implements IType {

    private int type;
    public AirportLineBean(int type){
        this.type = type;
    }

    // Gson uses this one, so rows from the server are line rows, not headers
    public AirportLineBean(){
        this(CONTENT);
    }

    @Override
    public int getItemType() {
        return type;
    }

    public long id;
    public String startStation;
    public String endStation;
    public String lineDescribe;
    public String startCityCode;
    public String endCityCode;
    public boolean status;
}
