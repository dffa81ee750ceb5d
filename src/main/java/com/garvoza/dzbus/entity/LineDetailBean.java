/*
 * Holds the details of one line as Gson parses them, including the ordered stop list and the bus's
 * current stop and its status. String getters return "" in place of null, and getStations returns
 * an empty list when none was parsed, so callers can use the results without null checks. Numeric
 * fields stay 0 when the JSON leaves them out. The stop list is read from the key "stations" or
 * from the alternate key "stationVos".
 */
package com.garvoza.dzbus.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LineDetailBean {
    private long id;
    private long companyId;
    private String name;
    private String shortName;
    private String startStation;
    private String endStation;
    private int schedule;
    private int scheduleNumber;
    private long created;
    private long updated;
    /**
     * Stays 0 when the JSON has no current stop. Its status uses the same 0, 1 and 2 codes as
     * TimerAdapter's status field.
     */
    private long currentStationId;
    private int currentStationStatus;   //当前站状态：0未到站  1 即将到站  2 当前站

    public int getCurrentStationStatus() {
        return currentStationStatus;
    }

    public void setCurrentStationStatus(int currentStationStatus) {
        this.currentStationStatus = currentStationStatus;
    }

    public long getCurrentStationId() {
        return currentStationId;
    }

    public void setCurrentStationId(long currentStationId) {
        this.currentStationId = currentStationId;
    }

    private int minute;
    private long firstHour;
    private float fullTicket;
    private float fullDistance;
    private int type;
    private String appKey;

    private int throughTicket; // 穿梭单价
    private double throughMoney; // 穿梭总价
    private int impose; //购票方式

    /**
     * The same list can come from either key name in the JSON.
     */
    @SerializedName(value = "stations", alternate = "stationVos")
    private ArrayList<LineDetailListBean> stations;

    public long getFirstHour() {
        return firstHour;
    }

    public void setFirstHour(long firstHour) {
        this.firstHour = firstHour;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Only the getter maps null to "", and the field itself stays null. The other string getters
     * follow the same rule.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName == null ? "" : shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getStartStation() {
        return startStation == null ? "" : startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation == null ? "" : endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public float getFullTicket() {
        return fullTicket;
    }

    public void setFullTicket(float fullTicket) {
        this.fullTicket = fullTicket;
    }

    public float getFullDistance() {
        return fullDistance;
    }

    public void setFullDistance(float fullDistance) {
        this.fullDistance = fullDistance;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getScheduleNumber() {
        return scheduleNumber;
    }

    public void setScheduleNumber(int scheduleNumber) {
        this.scheduleNumber = scheduleNumber;
    }

    public int getImpose() {
        return impose;
    }

    public void setImpose(int impose) {
        this.impose = impose;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getThroughTicket() {
        return throughTicket;
    }

    public void setThroughTicket(int throughTicket) {
        this.throughTicket = throughTicket;
    }

    public double getThroughMoney() {
        return throughMoney;
    }

    public void setThroughMoney(int throughMoney) {
        this.throughMoney = throughMoney;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * When stations is null this returns a fresh list that is not stored, so anything added to it
     * is lost. Use setStations to attach a list.
     */
    public ArrayList<LineDetailListBean> getStations() {
        return stations == null ? new ArrayList<>() : stations;
    }

    /**
     * Keeps the given reference, so later changes to that list show through getStations.
     */
    public void setStations(ArrayList<LineDetailListBean> stations) {
        this.stations = stations;
    }
}
