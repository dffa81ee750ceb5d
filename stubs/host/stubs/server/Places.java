// Stands in for the map provider's place data (POIs, districts, cities): the place list in stubs/host/places.txt,
// shared by the backend stand-in and the AMap shadows.
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Places {

    public static class Place {
        public String name, address, city, cityCode, adCode, district, province;
        public double lat, lng;
        public boolean unserved;
    }

    private static List<Place> all;

    /** The list, read once from the file named by -Dstub.places (default stubs/host/places.txt). */
    public static synchronized List<Place> all() {
        if (all == null) {
            all = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(new File(System.getProperty("stub.places", "stubs/host/places.txt")).toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length < 8) continue;
                    Place p = new Place();
                    p.name = f[0]; p.address = f[1]; p.city = f[2]; p.cityCode = f[3]; p.adCode = f[4]; p.district = f[5];
                    p.lat = Double.parseDouble(f[6]); p.lng = Double.parseDouble(f[7]); p.province = f.length > 8 ? f[8] : p.city;
                    p.unserved = f.length > 9 && f[9].equals("unserved");
                    all.add(p);
                }
            } catch (Exception e) {
                throw new IllegalStateException("place list not readable", e);
            }
        }
        return all;
    }

    /** Places whose name or address holds the keyword (blank = all), in the city given by name, city code or adcode (blank = all). */
    public static List<Place> search(String keyword, String city) {
        List<Place> r = new ArrayList<>();
        for (Place p : all()) {
            boolean kw = keyword == null || keyword.trim().isEmpty() || p.name.contains(keyword.trim()) || p.address.contains(keyword.trim())
                    || p.district.contains(keyword.trim());
            if (kw && inCity(p, city)) r.add(p);
        }
        return r;
    }

    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        return p.city.startsWith(c) || c.startsWith(p.city) || c.equals(p.cityCode) || c.equals(p.adCode) || c.equals(p.district)
                || (c.length() == 6 && c.endsWith("00") && p.adCode.startsWith(c.substring(0, 4)));
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : all()) {
            if (best == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    /** The nearest place if it lies within 80 km (the reach of a listed city), else null: no listed city there. */
    public static Place near(double lat, double lng) {
        Place p = nearest(lat, lng);
        return distance(lat, lng, p.lat, p.lng) < 80000 ? p : null;
    }

    /** One place per served city (the first listed), in list order: the companies. */
    public static List<Place> cities() {
        Map<String, Place> m = new LinkedHashMap<>();
        for (Place p : all()) if (!p.unserved) m.putIfAbsent(p.city, p);
        return new ArrayList<>(m.values());
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
