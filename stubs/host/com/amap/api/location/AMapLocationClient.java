// Stands in for AMap's AMapLocationClient (the location device) on the JVM: Robolectric cannot instrument the obfuscated
// original for a shadow, so this same-named class comes first on the test class path. startLocation reports a fix on
// the main looper at once and then at the option's interval (once only if the option asks for one fix) until stopped,
// at the place named (or "lat,lng" given) by -Dtrip.location, default the first listed place.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Places;

public class AMapLocationClient {

    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context c) throws Exception { }
    public static void updatePrivacyShow(Context c, boolean a, boolean b) { }
    public static void updatePrivacyAgree(Context c, boolean a) { }
    public void setLocationOption(AMapLocationClientOption o) { option = o; }
    public void setLocationListener(AMapLocationListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void stopLocation() { started = false; handler.removeCallbacksAndMessages(null); }
    public void onDestroy() { stopLocation(); listeners.clear(); }

    public void startLocation() {
        stopLocation();
        started = true;
        handler.post(this::report);
    }

    private void report() {
        if (!started) return;
        AMapLocation fix = fix();
        for (AMapLocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(fix);
        if (option.isOnceLocation() || option.isOnceLocationLatest()) started = false;
        else handler.postDelayed(this::report, option.getInterval());
    }

    /** The configured position, described by the listed place there (none more than 80 km from every listed place). */
    public static AMapLocation fix() {
        String s = System.getProperty("trip.location", "");
        Places.Place p = Places.all().get(0);
        double lat = p.lat, lng = p.lng;
        if (s.matches("-?[\\d.]+,\\s*-?[\\d.]+")) {
            lat = Double.parseDouble(s.split(",")[0].trim()); lng = Double.parseDouble(s.split(",")[1].trim());
            p = Places.near(lat, lng);
        } else if (!s.isEmpty() && !Places.search(s, null).isEmpty()) {
            p = Places.search(s, null).get(0); lat = p.lat; lng = p.lng;
        }
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat); l.setLongitude(lng); l.setAccuracy(10); l.setTime(System.currentTimeMillis());
        l.setLocationType(AMapLocation.LOCATION_TYPE_GPS); l.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        if (p == null) return l;
        l.setCountry("中国"); l.setProvince(p.province); l.setCity(p.city); l.setDistrict(p.district); l.setCityCode(p.cityCode);
        l.setAdCode(p.adCode); l.setAddress(p.province + (p.province.equals(p.city) ? "" : p.city) + p.address); l.setPoiName(p.name);
        return l;
    }
}
