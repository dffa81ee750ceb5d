package com.evterel.component.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

public class MapUtil {

    /**
     * Bounds holding every point of the list and the extra one (skipped when null).
     */
    public static LatLngBounds getBounds(List<LatLng> points, LatLng extra) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (points != null) {
            for (LatLng point : points) {
                builder.include(point);
            }
        }
        if (extra != null) {
            builder.include(extra);
        }
        return builder.build();
    }

    /**
     * 直线距离, 米
     */
    public static float getLineDistance(LatLng start, LatLng end) {
        return AMapUtils.calculateLineDistance(start, end);
    }
}
