/*
 * Holds one bus line's values as public fields, with no logic or checks.
 */
package com.garvoza.dzbus.entity;

public class Busline {
    public long id;
    public long startStationId;
    public long endStationId;
    public long firstHour;
    public long lastHour;
    public String shortName;
    public String startCityCode;
}
