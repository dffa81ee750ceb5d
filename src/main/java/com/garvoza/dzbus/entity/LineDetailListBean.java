package com.garvoza.dzbus.entity;

/**
 * One station of a line (LineDetailBean.stations). time is the minutes from the previous station;
 * timeDesc and needDraw are client-only.
 */
public class LineDetailListBean {
    private long id;
    private String name;
    private String describe;
    private double time;
    private double latitude;
    private double longitude;

    private String timeDesc;
    /**
     * Defaults to true so Gson-built stations are drawn unless FlowPresenter clears it.
     */
    private boolean needDraw = true;

    public long getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getDescribe() {
        return describe == null ? "" : describe;
    }

    public double getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimeDesc() {
        return timeDesc == null ? "" : timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public boolean isNeedDraw() {
        return needDraw;
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }
}
