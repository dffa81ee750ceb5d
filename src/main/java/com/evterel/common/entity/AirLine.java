/*
 * Route record with an id, station names and matching Station objects.
 */
package com.evterel.common.entity;

public class AirLine {

    public int id;
    public String startStation;
    public String endStation;
    public Station startStationVo;
    public Station endStationVo;


}
