/*
 * Turns a driving path and its endpoints into AMap overlays, and keeps handles to them so they can
 * be taken off again. The constructor converts start and end from the search LatLonPoint type to
 * map LatLng once. addToMap reads the two flags set through the setters, so those must be called
 * before it to take effect. addToMap first clears anything it drew earlier, then adds markers and
 * one polyline and records them in markers and polyline, which removeFromMap removes and resets.
 */
package com.evterel.component.widget.overlay;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.evterel.component.R;
import com.evterel.component.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on the map: one line from start through every step of the path to end,
 * a marker at each end and at each through point, and (when node icons are on) a marker at each
 * step's start.
 */
public class DrivingRouteOverlay {

    private final Context context;
    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLng start;
    private final LatLng end;
    private final List<LatLonPoint> throughPoints;
    /**
     * Read only by addToMap; a change after drawing shows only after another addToMap call.
     */
    private boolean nodeIconVisible = true;
    private boolean colorfulLine = true;
    /**
     * Every marker addToMap adds (through points, step starts, start and end), so removeFromMap
     * can take them all off.
     */
    private final List<Marker> markers = new ArrayList<>();
    private Polyline polyline;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath,
                               LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
        this.throughPoints = throughPoints;
    }

    /**
     * true colours the line in the accent colour instead of the route colour.
     */
    public void setIsColorfulline(boolean colorful) {
        this.colorfulLine = colorful;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void addToMap() {
        // Clearing first makes repeated calls replace the drawing instead of stacking a second
        // copy on the map.
        removeFromMap();
        // The polyline's points in drawing order: start, then every step's points, then end.
        List<LatLng> points = new ArrayList<>();
        points.add(start);
        // Through points only get orange markers; they are not added to the line, which follows
        // the step geometry instead.
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(p))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
            }
        }
        for (DriveStep step : drivePath.getSteps()) {
            List<LatLonPoint> stepPoints = step.getPolyline();
            // A step with no geometry adds neither a marker nor points.
            if (stepPoints == null || stepPoints.isEmpty()) {
                continue;
            }
            if (nodeIconVisible) {
                // The marker sits on the step's first point and carries the step's instruction as
                // its title.
                markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(stepPoints.get(0)))
                        .title(step.getInstruction())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            }
            for (LatLonPoint p : stepPoints) {
                points.add(toLatLng(p));
            }
        }
        points.add(end);
        int color = ContextCompat.getColor(context, colorfulLine ? R.color.colorAccent : R.color.component_route_line);
        // Width is 6 dp converted to pixels, so the line keeps the same apparent thickness across
        // screen densities.
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points)
                .width(DensityUtil.dp2px(context, 6)).color(color));
        // Start and end markers are added after the line and the other markers, and use the
        // bundled start and end icons.
        markers.add(aMap.addMarker(new MarkerOptions().position(start)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_route_start_component))));
        markers.add(aMap.addMarker(new MarkerOptions().position(end)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_route_end_component))));
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        // Null entries are skipped because addMarker results are stored without a check.
        for (Marker marker : markers) {
            if (marker != null) {
                marker.remove();
            }
        }
        markers.clear();
    }

    /**
     * Copies latitude and longitude unchanged; this also runs on the constructor's start and end,
     * so those must be non-null.
     */
    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
