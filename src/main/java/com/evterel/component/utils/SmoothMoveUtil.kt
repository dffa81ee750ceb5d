/*
 * Wraps an AMap marker in a MovingPointOverlay so it can be rotated and animated between
 * positions; callers create the overlay, check that it still holds a marker, move or rotate it,
 * and finally destroy it, and each method that takes an overlay accepts null.
 */
package com.evterel.component.utils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay

object SmoothMoveUtil {

    /**
     * 新建marker
     */
    @JvmStatic
    fun createOverlay(aMap: AMap, markerOptions: MarkerOptions): MovingPointOverlay {
        // The marker is added to the map first, so the overlay drives a marker that is already
        // visible.
        val marker = aMap.addMarker(markerOptions)
        return MovingPointOverlay(aMap, marker)
    }

    /**
     * destroy marker
     */
    @JvmStatic
    fun destroy(smoothMarker: MovingPointOverlay?) {
        smoothMarker?.removeMarker()
        smoothMarker?.destroy()
    }

    /**
     * 是否有必要新建marker
     * return：true 需要新建
     */
    @JvmStatic
    fun isMarkerNeedCreate(smoothMarker: MovingPointOverlay?): Boolean {
        // Both a null overlay and one whose object is not a Marker count as needing creation.
        return getMarker(smoothMarker) == null
    }

    /**
     * get marker
     * return：null or marker
     */
    @JvmStatic
    fun getMarker(smoothMarker: MovingPointOverlay?): Marker? {
        return smoothMarker?.`object` as? Marker
    }


    /**
     * 设置旋转角度
     */
    @JvmStatic
    fun setRotateAngle(smoothMarker: MovingPointOverlay?, v: Float) {
        smoothMarker?.setRotate(v)
    }

    /**
     * 移动过去
     */
    @JvmStatic
    fun moveTo(smoothMarker: MovingPointOverlay?, latLng: LatLng) {
        if (isMarkerNeedCreate(smoothMarker)) {
            // This guard also ensures that the !! below cannot throw.
            return
        }
        // The two-point path runs from the current position straight to the target.
        smoothMarker!!.setPoints(mutableListOf(smoothMarker.position, latLng))
        // The duration is fixed, so a longer jump animates faster than a short one.
        smoothMarker.setTotalDuration(3)
        smoothMarker.startSmoothMove()
    }

}
