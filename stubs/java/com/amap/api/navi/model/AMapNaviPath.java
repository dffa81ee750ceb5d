// Stand-in for AMap navi's com.amap.api.navi.model.AMapNaviPath: the served navi-3dmap holds a map of its own that clashes with 3dmap, and the code names this type only in ZhuancheContract.View.showPath(int[], AMapNaviPath), which no one calls.
package com.amap.api.navi.model;

/**
 * A navigation route; nothing here computes one, so no path ever exists.
 */
public class AMapNaviPath {
}
