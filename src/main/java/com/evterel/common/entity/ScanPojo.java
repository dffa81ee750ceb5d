/*
 * An EmResult bundling a scan's driver name and portrait, a rest flag, stations, schedule, line
 * details and boarding station.
 */
package com.evterel.common.entity;

import com.evterel.common.Banci;
import com.evterel.common.StationBean;
import com.evterel.component.result.EmResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanPojo extends EmResult implements Serializable {

    public int isRest;

    public String portraitPath;

    public ArrayList<StationBean> stationVos;

    public Banci scheduleVo;

    public ScanLinePojo lineVo;

    public String onStationName;

    public long onStationId;

    public String driverName;

}
