// Stands in for AMap's web services (POI search, reverse geocode, district search, driving route) under
// Robolectric: each shadow answers on the main looper from the place list (stubs/host/places.txt) instead of the network.
package stubs.amap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Places;

public class AMapSearchShadows {

    /**
     * Every shadow reports this success code and never an error, whereas the SDK passes other
     * codes for failures such as network errors.
     */
    static final int OK = 1000;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static DistrictItem district(String cityCode, String adCode, String name, double lat, double lng, String level) {
        DistrictItem d = new DistrictItem();
        d.setCitycode(cityCode); d.setAdcode(adCode); d.setName(name); d.setCenter(new LatLonPoint(lat, lng)); d.setLevel(level);
        return d;
    }

    static PoiItem poi(Places.Place p, LatLonPoint from) {
        PoiItem i = new PoiItem("P" + Places.all().indexOf(p), new LatLonPoint(p.lat, p.lng), p.name, p.address);
        i.setCityName(p.city); i.setCityCode(p.cityCode); i.setAdCode(p.adCode); i.setAdName(p.district); i.setProvinceName(p.province);
        if (from != null) i.setDistance((int) Places.distance(from.getLatitude(), from.getLongitude(), p.lat, p.lng));
        return i;
    }

    @Implements(PoiSearch.class)
    public static class ShadowPoiSearch {
        PoiSearch.Query query; PoiSearch.OnPoiSearchListener listener;

        @Implementation protected void __constructor__(Context c, PoiSearch.Query q) { query = q; }
        @Implementation protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener l) { listener = l; }

        @Implementation protected PoiResult searchPOI() {
            ArrayList<PoiItem> l = new ArrayList<>();
            for (Places.Place p : Places.search(query.getQueryString(), query.getCity())) l.add(poi(p, null));
            int size = Math.max(1, query.getPageSize()), from = Math.max(0, query.getPageNum() - 1) * size;
            ArrayList<PoiItem> page = new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
            return PoiResult.createPagedResult(query, null, new ArrayList<>(), new ArrayList<>(), size, (l.size() + size - 1) / size, page);
        }

        /**
         * The search runs at once on the calling thread and only the callback is posted to the
         * main looper, unlike the SDK, which searches on a worker thread; the listener is read
         * when the post runs, so one set just after this call still receives the result, and with
         * none set the result is dropped.
         */
        @Implementation protected void searchPOIAsyn() {
            PoiResult r = searchPOI();
            post(() -> { if (listener != null) listener.onPoiSearched(r, OK); });
        }
    }

    @Implements(GeocodeSearch.class)
    public static class ShadowGeocodeSearch {
        GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation protected void __constructor__(Context c) { }
        @Implementation protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener l) { listener = l; }

        /** The nearest listed place gives the address (none past 80 km of every place); places within the query radius are its POIs. */
        @Implementation protected RegeocodeAddress getFromLocation(RegeocodeQuery q) {
            LatLonPoint at = q.getPoint();
            Places.Place n = Places.near(at.getLatitude(), at.getLongitude());
            RegeocodeAddress a = new RegeocodeAddress();
            a.setProvince(""); a.setCity(""); a.setDistrict(""); a.setTownship(""); a.setCityCode(""); a.setAdCode(""); a.setFormatAddress("");
            if (n != null) {
                a.setProvince(n.province); a.setCity(n.city); a.setDistrict(n.district); a.setCityCode(n.cityCode); a.setAdCode(n.adCode);
                a.setFormatAddress(n.province + (n.province.equals(n.city) ? "" : n.city) + n.address + n.name);
            }
            List<PoiItem> pois = new ArrayList<>();
            for (Places.Place p : Places.all())
                if (Places.distance(at.getLatitude(), at.getLongitude(), p.lat, p.lng) <= Math.max(q.getRadius(), 1000)) pois.add(poi(p, at));
            a.setPois(pois);
            return a;
        }

        @Implementation protected void getFromLocationAsyn(RegeocodeQuery q) {
            RegeocodeResult r = new RegeocodeResult(q, getFromLocation(q));
            post(() -> { if (listener != null) listener.onRegeocodeSearched(r, OK); });
        }
    }

    @Implements(DistrictSearch.class)
    public static class ShadowDistrictSearch {
        DistrictSearchQuery query; DistrictSearch.OnDistrictSearchListener listener;

        @Implementation protected void __constructor__(Context c) { }
        @Implementation protected void setQuery(DistrictSearchQuery q) { query = q; }
        @Implementation protected void setOnDistrictSearchListener(DistrictSearch.OnDistrictSearchListener l) { listener = l; }

        /** A city (centre: mean of its places, with its districts) or a district matched by name or code. */
        @Implementation protected DistrictResult searchDistrict() {
            ArrayList<DistrictItem> items = new ArrayList<>();
            List<Places.Place> in = Places.search(null, query.getKeywords());
            if (!in.isEmpty()) {
                Places.Place f = in.get(0);
                boolean city = f.city.equals(query.getKeywords()) || f.cityCode.equals(query.getKeywords());
                double lat = 0, lng = 0;
                ArrayList<DistrictItem> subs = new ArrayList<>();
                for (Places.Place p : in) {
                    lat += p.lat / in.size(); lng += p.lng / in.size();
                    if (city) subs.add(district(p.cityCode, p.adCode, p.district, p.lat, p.lng, "district"));
                }
                DistrictItem d = district(f.cityCode, city ? f.adCode.substring(0, 4) + "00" : f.adCode, city ? f.city : f.district, lat, lng, city ? "city" : "district");
                d.setSubDistrict(subs);
                items.add(d);
            }
            DistrictResult result = new DistrictResult(query, items);
            result.setAMapException(new AMapException()); // as the SDK reports a success: code 1000
            return result;
        }

        @Implementation protected void searchDistrictAsyn() {
            DistrictResult r = searchDistrict();
            post(() -> { if (listener != null) listener.onDistrictSearched(r); });
        }
    }

    @Implements(RouteSearch.class)
    public static class ShadowRouteSearch {
        RouteSearch.OnRouteSearchListener listener;

        @Implementation protected void __constructor__(Context c) { }
        @Implementation protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener l) { listener = l; }

        /** One path of one straight step, with the real distance and 30 km/h. */
        @Implementation protected DriveRouteResult calculateDriveRoute(RouteSearch.DriveRouteQuery q) {
            // Only the two end points count: the query's driving mode, waypoints and areas to
            // avoid are ignored, whereas the SDK plans the route around them.
            LatLonPoint a = q.getFromAndTo().getFrom(), b = q.getFromAndTo().getTo();
            float d = (float) Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
            DriveStep s = new DriveStep();
            List<LatLonPoint> line = new ArrayList<>();
            line.add(a); line.add(b);
            s.setPolyline(line); s.setDistance(d); s.setDuration(d / 30000f * 3600); s.setInstruction("沿直线行驶" + Math.round(d) + "米");
            List<DriveStep> steps = new ArrayList<>();
            steps.add(s);
            DrivePath p = new DrivePath();
            p.setSteps(steps); p.setDistance(d); p.setDuration((long) s.getDuration()); p.setStrategy("距离最短");
            List<DrivePath> paths = new ArrayList<>();
            paths.add(p);
            DriveRouteResult r = new DriveRouteResult();
            r.setPaths(paths); r.setDriveQuery(q); r.setStartPos(a); r.setTargetPos(b);
            return r;
        }

        @Implementation protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery q) {
            DriveRouteResult r = calculateDriveRoute(q);
            post(() -> { if (listener != null) listener.onDriveRouteSearched(r, OK); });
        }
    }
}
