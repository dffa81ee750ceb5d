// Stands in for the backend's carpool (pinche) and custom-bus (dzbus) services: stations are the listed places, lines join
// neighbouring places of a city and the cities' first places, schedules run at fixed times each day; seats, riders and
// line favourites are kept in memory.
package stubs.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.Api.Order;
import stubs.server.BackendServer.Fail;
import stubs.server.BackendServer.Req;

import static stubs.server.Api.m;
import static stubs.server.Api.me;
import static stubs.server.BackendServer.on;

class CarpoolBus {

    static final String[] SLOTS = {"08:00", "12:00", "17:30"};
    static final int SEATS = 6;
    static final List<int[]> lines = new ArrayList<>(); // {start place, end place}
    static final List<Map<String, Object>> riders = new ArrayList<>();
    static final Map<Long, Set<Long>> collected = new LinkedHashMap<>();
    static final Map<Long, Long> arrived = new LinkedHashMap<>(), left = new LinkedHashMap<>(); // order id -> when the driver reached / left the boarding stop

    static List<int[]> lines() {
        if (lines.isEmpty()) {
            List<Places.Place> all = Places.all(), cities = Places.cities();
            for (int i = 0; i + 1 < all.size(); i++)
                if (all.get(i).city.equals(all.get(i + 1).city)) { lines.add(new int[]{i, i + 1}); lines.add(new int[]{i + 1, i}); }
            for (Places.Place a : cities) for (Places.Place b : cities) if (a != b) lines.add(new int[]{all.indexOf(a), all.indexOf(b)});
        }
        return lines;
    }

    static int[] line(long id) {
        if (id < 501 || id > 500 + lines().size()) throw new Fail("线路不存在");
        return lines().get((int) id - 501);
    }

    static Places.Place st(int i) { return Places.all().get(i); }

    static Places.Place station(long id) {
        if (id < 100 || id >= 100 + Places.all().size()) throw new Fail("站点不存在");
        return st((int) id - 100);
    }

    static double km(int[] l) { return Places.distance(st(l[0]).lat, st(l[0]).lng, st(l[1]).lat, st(l[1]).lng) / 1000; }

    static double price(int[] l) { return Math.max(5, Math.round(3 + 0.5 * km(l))); }

    static Map<String, Object> stationView(int i) {
        Places.Place p = st(i);
        return m("id", 100L + i, "latitude", p.lat, "longitude", p.lng, "address", p.address, "stationName", p.name, "name", p.name,
                "namePinyin", Api.pinyin(p.name), "cityCode", p.cityCode);
    }

    /** A station's boarding area: a square about 450 m each side of it. */
    static List<Object> fence(int i) {
        List<Object> l = new ArrayList<>();
        for (int[] c : new int[][]{{-1, -1}, {-1, 1}, {1, 1}, {1, -1}}) l.add(m("latitude", st(i).lat + c[0] * 0.004, "longitude", st(i).lng + c[1] * 0.0047));
        return l;
    }

    static String lineName(int[] l) { return st(l[0]).name + "-" + st(l[1]).name; }

    static long departure(long slotId) {
        LocalDate day = LocalDate.ofEpochDay((slotId / 10) % 100000);
        String[] hm = SLOTS[(int) (slotId % 10)].split(":");
        return day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The boarding window as the carpool shift list reads it: "HH:mm-HH:mm". */
    static String slot(long slotId) {
        java.time.LocalTime t = java.time.LocalTime.parse(SLOTS[(int) (slotId % 10)]);
        return t + "-" + t.plusMinutes(30);
    }

    static Set<Integer> sold(long slotId) {
        Set<Integer> s = new HashSet<>();
        for (Order o : Api.orders.values())
            if (o.scheduleId == slotId && !Api.cancelled(o)) for (String x : o.memo.split("\\|", 2)[0].split(",")) if (!x.isEmpty()) s.add(Integer.parseInt(x));
        return s;
    }

    /** A schedule in the QueryLineListBean / Banci shape. Buses heading back to an earlier listed place sell by seat (model 2) in a 7-seater (seatType 2).
     *  time is the departure and waitTime 0, as the list shows time + waitTime and the confirm screen time; sale stops stopSaleMinute before. */
    static Map<String, Object> schedule(long lineId, long slotId) {
        int[] l = line(lineId);
        long dep = departure(slotId), min = Math.round(km(l) * 2 + 10);
        int left = SEATS - sold(slotId).size();
        Places.Place a = st(l[0]), b = st(l[1]);
        return m("id", slotId, "timeSlotId", slotId, "lineId", lineId, "lineName", lineName(l), "startId", 100L + l[0], "endId", 100L + l[1],
                "startStationName", a.name, "endStationName", b.name, "startAddress", a.address, "endAddress", b.address,
                "startLat", a.lat, "startLng", a.lng, "endLat", b.lat, "endLng", b.lng, "startCityCode", a.cityCode, "endCityCode", b.cityCode,
                "price", price(l), "ticket", price(l), "tickets", left, "seats", left, "timeSlot", slot(slotId),
                "day", LocalDate.ofEpochDay((slotId / 10) % 100000).toString(), "departureTime", dep / 1000, "startTime", dep, "time", dep / 1000,
                "arriveTime", dep / 1000 + min * 60, "endTime", dep + min * 60000, "totalTime", min, "stopTime", (dep - 600000) / 1000, "stopSaleMinute", 10,
                "model", l[1] < l[0] ? 2 : 1, "type", 1, "restrict", 0, "seatType", 2, "status", dep - 600000 > Api.now() && left > 0 ? 1 : 0,
                "markingPrice", "", "markingTicket", 0, "waitTime", 0, "showTitle", false, "hour", SLOTS[(int) (slotId % 10)]);
    }

    static List<Map<String, Object>> schedules(long lineId, String day) {
        LocalDate d;
        try { d = LocalDate.parse(day.length() > 10 ? day.substring(0, 10) : day); } catch (Exception e) { d = LocalDate.now(); }
        List<Map<String, Object>> r = new ArrayList<>();
        for (int s = 0; s < SLOTS.length; s++) {
            long slot = lineId * 1000000 + d.toEpochDay() % 100000 * 10 + s;
            if (departure(slot) - 600000 > Api.now()) r.add(schedule(lineId, slot));
        }
        return r;
    }

    static List<Long> linesBetween(long start, long end) {
        List<Long> r = new ArrayList<>();
        for (int i = 0; i < lines().size(); i++)
            if ((start == 0 || lines().get(i)[0] == start - 100) && (end == 0 || lines().get(i)[1] == end - 100)) r.add(501L + i);
        return r;
    }

    static Order book(Req r, String type, long slotId, long start, long end) {
        long lineId = slotId / 1000000;
        int[] l = line(lineId);
        if (start != 0 && start != 100 + l[0] || end != 0 && end != 100 + l[1]) throw new Fail("站点与班次不符");
        if (departure(slotId) - 600000 < Api.now()) throw new Fail("该班次已停止售票");
        Set<Integer> sold = sold(slotId);
        List<Integer> seats = new ArrayList<>();
        // seat numbers, or the SeatBeans ({"sort":2,...}) that SeatOrderInfoActivity sends
        java.util.regex.Matcher sm = java.util.regex.Pattern.compile(r.s("sorts").contains("sort") ? "\"sort\":(\\d+)" : "(\\d+)").matcher(r.s("sorts"));
        while (sm.find()) seats.add(Integer.parseInt(sm.group(1)));
        int n = Math.max(r.i("ticketNumber"), seats.size());
        for (int s = 1; seats.size() < Math.max(1, n) && s <= SEATS; s++) if (!sold.contains(s) && !seats.contains(s)) seats.add(s);
        for (int s : seats) if (sold.contains(s) || s < 1 || s > SEATS) throw new Fail("座位" + s + "已售出");
        if (seats.size() < Math.max(1, n)) throw new Fail("余票不足");
        Order o = Api.newOrder(r, type);
        o.lineId = lineId; o.scheduleId = slotId; o.start = 100 + l[0]; o.end = 100 + l[1]; o.tickets = seats.size();
        o.companyId = Api.companyOf(st(l[0]).city); o.bookTime = departure(slotId) / 1000;
        o.budgetFee = price(l) * seats.size();
        o.memo = String.join(",", seats.stream().map(String::valueOf).toArray(String[]::new)) + "|" + r.s("orderRemark");
        o.riders = r.s("passengerInfos");
        for (int i = 0; i < 2; i++) {
            Places.Place p = st(l[i]);
            o.addr.add(m("address", p.name, "detailAddress", p.address, "latitude", p.lat, "longitude", p.lng, "type", i == 0 ? 1 : 3, "sort", i, "city", p.city));
        }
        Api.orders.put(o.id, o);
        return o;
    }

    static Map<String, Object> orderView(Order o) {
        Map<String, Object> v = Api.orderView(o);
        int[] l = line(o.lineId);
        v.putAll(m("startStationId", o.start, "startStationName", st(l[0]).name, "endStationId", o.end, "endStationName", st(l[1]).name,
                "startAddress", st(l[0]).address, "endAddress", st(l[1]).address, "lineId", o.lineId, "lineName", lineName(l), "scheduleId", o.scheduleId,
                "timeSlotId", o.scheduleId, "timeSlot", slot(o.scheduleId), "payMinute", 15, "waitMinute", 10, "arriveTime", arrived.getOrDefault(o.id, 0L) / 1000,
                "cancelsTime", o.status == 1 ? o.created / 1000 + 900 : 0, "isCancelButton", Api.running(o) && !Api.cancelled(o) ? 1 : 0, "rideCode", String.valueOf(o.id % 1000000),
                "orderRemark", o.memo.split("\\|", 2)[1], "orderId2", o.id, "sorts", "[" + o.memo.split("\\|", 2)[0] + "]"));
        return v;
    }

    /** Called as the driver moves an order: stamps his arrival at the boarding stop (carpool 20, bus 8) and the bus leaving it (10). */
    static void stamp(Order o, int status) {
        if (status == ("carpool".equals(o.type) ? 20 : 8)) arrived.put(o.id, Api.now());
        if ("country".equals(o.type) && status == 10) left.put(o.id, Api.now());
    }

    /** A bus on its trip drives its line from the boarding stop at 30 km/h, up to the last stop. */
    static void move(Api.Driver d) {
        Order o = Api.orders.get(d.order);
        if (o == null || !"country".equals(o.type) || o.status != 10 || !left.containsKey(o.id)) return;
        Places.Place a = st(line(o.lineId)[0]), b = st(line(o.lineId)[1]);
        double f = Math.min(1, (Api.now() - left.get(o.id)) / 3600000.0 * 30 / km(line(o.lineId)));
        d.lat = a.lat + f * (b.lat - a.lat); d.lng = a.lng + f * (b.lng - a.lng);
        d.bearing = (float) ((Math.toDegrees(Math.atan2(b.lng - a.lng, b.lat - a.lat)) + 360) % 360);
    }

    static Order mine(Req r, long id) {
        Order o = Api.order(r, id);
        if (o.status == 1 && !o.paid && o.created + 900000 < Api.now()) o.status = "country".equals(o.type) ? 30 : 45; // unpaid for 15 min
        return o;
    }

    /** The fee lines of an order (RefundDetail): fare, coupon, paid or due, and on a paid cancelled order its refund. */
    static Api.Top costDetail(Order o) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(m("key", "车票", "value", String.format("%.2f元（%d张）", o.budgetFee, o.tickets)));
        if (o.couponFee > 0) l.add(m("key", "优惠券", "value", String.format("-%.2f元", o.couponFee)));
        l.add(m("key", o.paid ? "实付金额" : "待付金额", "value", String.format("%.2f元", o.paid ? o.paidFee : Api.due(o))));
        if (o.paid && Api.cancelled(o)) {
            l.add(m("key", "取消费", "value", "0.00元"));
            l.add(m("key", "退款金额", "value", String.format("%.2f元，已退回余额", o.paidFee)));
        }
        return new Api.Top(m("dataList", l));
    }

    static List<Map<String, Object>> seats(long slotId) {
        Set<Integer> sold = sold(slotId);
        List<Map<String, Object>> r = new ArrayList<>();
        for (int s = 1; s <= SEATS; s++) r.add(m("sort", s, "desc", s == 1 ? "副驾" : s % 2 == 0 ? "靠窗" : "过道", "status", sold.contains(s) ? 1 : 0));
        return r;
    }

    static List<Map<String, Object>> lineBeans(Req r, boolean onlyCollected) {
        Set<Long> c = collected.getOrDefault(r.me == null ? 0 : r.me.id, new HashSet<>());
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < lines().size(); i++) {
            int[] l = lines().get(i);
            if (!onlyCollected || c.contains(501L + i))
                out.add(m("id", 501L + i, "type", 1, "startStation", st(l[0]).name, "endStation", st(l[1]).name, "lineDescribe", String.format("%s，全程约%.1f公里", lineName(l), km(l)),
                        "startCityCode", st(l[0]).cityCode, "endCityCode", st(l[1]).cityCode, "status", c.contains(501L + i)));
        }
        return out;
    }

    static void register() {
        // carpool
        on("GET api/v1/carpool/passenger/station/rsaList", r -> { List<Object> l = new ArrayList<>(); for (int i = 0; i < Places.all().size(); i++) l.add(stationView(i)); return l; });
        on("GET api/v1/carpool/passenger/station/rsa/queryByCityCode", r -> {
            Map<Integer, Object> l = new LinkedHashMap<>();
            for (long id : linesBetween(r.l("startStationId"), 0)) { int e = line(id)[1]; if (Places.inCity(st(e), r.s("cityCode"))) l.putIfAbsent(e, m("id", 100L + e, "name", st(e).name, "coordinate", fence(e))); }
            return new ArrayList<>(l.values());
        });
        on("GET api/v1/carpool/passenger/schedule/queryScheduleByRsa", r -> {
            List<Object> l = new ArrayList<>();
            for (long id : linesBetween(r.l("startStationId"), r.l("endStationId"))) l.add(m("scheduleQueryVos", schedules(id, r.s("day"))));
            return l;
        });
        on("GET api/v1/carpool/order/queryMaxTicketNumber", r -> SEATS - sold(r.l("timeSlotId")).size());
        on("GET api/v1/carpool/passenger/line/queryByRsa", r -> {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < lines().size(); i++) { int[] x = lines().get(i); l.add(m("id", 501 + i, "startStation", st(x[0]).name, "endStation", st(x[1]).name, "startStationVo", stationView(x[0]), "endStationVo", stationView(x[1]))); }
            return l;
        });
        on("POST api/v1/carpool/passenger/order", r -> book(r, "carpool", r.l("timeSlotId"), r.l("startStationId"), r.l("endStationId")).id);
        on("GET api/v1/carpool/passenger/order/queryOne", r -> orderView(mine(r, r.l("orderId"))));
        on("GET api/v1/carpool/passenger/order/queryOrderDetail", r -> costDetail(mine(r, r.l("orderId"))));
        on("GET api/v1/carpool/passenger/schedule/querySeats", r -> seats(r.l("timeSlotId")));
        // custom bus
        on("GET api/v1/bus/country/passenger/schedule/queryCity", r -> { List<Object> l = new ArrayList<>(); for (Places.Place c : Places.cities()) l.add(m("id", Api.companyOf(c.city), "city", c.city, "cityCode", c.cityCode, "cityFirstLetter", Api.pinyin(c.city))); return l; });
        on("GET api/v1/bus/country/passenger/schedule/queryEndCity", r -> {
            Map<String, Object> l = new LinkedHashMap<>();
            for (int[] x : lines()) if (st(x[0]).cityCode.equals(r.s("startCityCode"))) l.putIfAbsent(st(x[1]).city, m("id", Api.companyOf(st(x[1]).city), "city", st(x[1]).city, "cityCode", st(x[1]).cityCode, "cityFirstLetter", Api.pinyin(st(x[1]).city)));
            return new ArrayList<>(l.values());
        });
        on("GET api/v1/bus/country/passenger/schedule/rsa/queryByCityCode", r -> {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < lines().size(); i++) {
                int[] x = lines().get(i);
                List<Map<String, Object>> s = schedules(501 + i, r.s("day"));
                if (st(x[0]).cityCode.equals(r.s("startCityCode")) && st(x[1]).cityCode.equals(r.s("endCityCode")) && !s.isEmpty())
                    l.add(m("id", 501L + i, "startStationId", 100L + x[0], "endStationId", 100L + x[1], "firstHour", s.get(0).get("departureTime"),
                            "lastHour", s.get(s.size() - 1).get("departureTime"), "shortName", lineName(x), "startCityCode", st(x[0]).cityCode));
            }
            return l;
        });
        on("GET api/v1/bus/country/passenger/schedule/rsa/queryListForSeat", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (long id : linesBetween(r.l("startStationId"), r.l("endStationId"))) l.addAll(schedules(id, r.s("day")));
            return Api.page(r, l);
        });
        on("GET api/v1/bus/country/passenger/schedule/rsa/queryTicket", r -> new Api.Top(schedule(r.l("lineId"), r.l("scheduleId"))));
        on("GET api/v1/bus/country/passenger/line/queryLineByRsa", r -> lineBeans(r, false));
        on("GET api/v1/bus/country/passenger/line_collect/list", r -> lineBeans(r, false));
        on("PUT api/v1/bus/country/passenger/line_collect/update", r -> {
            line(r.l("lineCollectId"));
            Set<Long> c = collected.computeIfAbsent(me(r).id, k -> new HashSet<>());
            if (!c.remove(r.l("lineCollectId"))) c.add(r.l("lineCollectId"));
            return lineBeans(r, true);
        });
        on("GET api/v1/bus/country/passenger/station/rsa/queryByLineId", r -> {
            int[] l = line(r.l("lineId"));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < 2; i++) out.add(m("id", 100L + l[i], "name", st(l[i]).name, "address", st(l[i]).address, "describe", st(l[i]).address,
                    "onOff", i == 0 ? 1 : 2, "sequence", i + 1, "isTop", i == 0, "isDown", i == 1, "time", i == 0 ? 0 : Math.round(km(l) * 2 + 10)));
            return out;
        });
        BackendServer.H detail = r -> {
            long lineId = r.path.contains("schedule") ? Long.parseLong(r.var) / 1000000 : Long.parseLong(r.var);
            int[] l = line(lineId);
            List<Object> s = new ArrayList<>();
            for (int i = 0; i < 2; i++) s.add(m("id", 100L + l[i], "name", st(l[i]).name, "describe", st(l[i]).address, "time", i == 0 ? 0.0 : km(l) * 2 + 10,
                    "latitude", st(l[i]).lat, "longitude", st(l[i]).lng, "timeDesc", i == 0 ? "始发" : "约" + Math.round(km(l) * 2 + 10) + "分钟"));
            return m("id", lineId, "companyId", Api.companyOf(st(l[0]).city), "name", lineName(l), "shortName", lineName(l), "startStation", st(l[0]).name,
                    "endStation", st(l[1]).name, "schedule", SLOTS.length, "scheduleNumber", SLOTS.length, "firstHour", r.path.contains("schedule") ? departure(Long.parseLong(r.var)) / 1000 : 0, "fullTicket", price(l),
                    "fullDistance", Api.r2(km(l)), "type", 1, "stations", s);
        };
        on("GET api/v1/bus/country/passenger/line/*", detail);
        on("GET api/v1/bus/country/passenger/schedule/queryScheduleByRsa/*", detail);
        on("POST api/v1/bus/country/passenger/order/save", r -> {
            if (r.l("lineId") != 0 && r.l("lineId") != r.l("scheduleId") / 1000000) throw new Fail("线路与班次不符");
            Order o = book(r, "country", r.l("scheduleId"), r.l("startStationId"), r.l("endStationId"));
            o.orderType = BackendServer.firstNonBlank(r.s("orderType"));
            return o.id;
        });
        on("GET api/v1/bus/country/passenger/order/queryOne", r -> orderView(mine(r, r.l("orderId"))));
        on("GET api/v1/bus/country/passenger/order/queryBusCostDetail", r -> costDetail(mine(r, r.l("orderId"))));
        on("GET api/v1/bus/country/passenger/schedule/querySeats", r -> seats(r.l("scheduleId")));
        on("GET api/v1/bus/country/passenger/order/buyTicketsByScanForSeat", r -> { // the scanned driver's next bus from his place
            Api.Driver d = Api.driver(r.l("driverId"));
            List<Map<String, Object>> s = new ArrayList<>(), stations = new ArrayList<>();
            long lineId = 0;
            for (int i = 0; i < lines().size() && lineId == 0; i++) if (lines().get(i)[0] == d.id - 9001) lineId = 501 + i;
            if (lineId != 0) { s.addAll(schedules(lineId, LocalDate.now().toString())); s.addAll(schedules(lineId, LocalDate.now().plusDays(1).toString())); }
            if (s.isEmpty()) return new Api.Top(m("isRest", 1, "driverName", d.name, "portraitPath", ""));
            int[] l = line(lineId);
            for (int i = 0; i < 2; i++) stations.add(m("id", 100L + l[i], "name", st(l[i]).name, "address", st(l[i]).address, "describe", st(l[i]).address, "onOff", i == 0 ? 1 : 2, "sequence", i + 1));
            return new Api.Top(m("isRest", 0, "driverName", d.name, "portraitPath", "", "stationVos", stations, "scheduleVo", s.get(0),
                    "lineVo", m("startStation", st(l[0]).name, "endStation", st(l[1]).name, "restrict", 0), "onStationId", 100L + l[0], "onStationName", st(l[0]).name));
        });
        // riders
        on("GET api/v1/resources/passenger/rider", r -> Api.filter(riders, x -> (long) x.get("passengerId") == me(r).id));
        on("POST api/v1/resources/passenger/rider", r -> {
            if (r.s("name").isEmpty() || !r.s("idCard").matches(Api.ID_CARD)) throw new Fail("请填写正确的姓名和身份证号");
            riders.add(m("id", ++Api.seq, "passengerId", me(r).id, "name", r.s("name"), "idCard", r.s("idCard")));
            return null;
        });
        on("DELETE api/v1/resources/passenger/rider/*", r -> {
            if (!riders.removeIf(x -> (long) x.get("id") == Long.parseLong(r.var) && (long) x.get("passengerId") == me(r).id)) throw new Fail("乘车人不存在");
            return null;
        });
        on("GET api/v1/order/passengerRider", r -> {
            Order o = mine(r, r.l("orderId"));
            Object list = o.riders.startsWith("[") ? BackendServer.GSON.fromJson(o.riders, List.class) : new ArrayList<>();
            return m("passengerRiderDetailsVos", list, "sorts", o.memo.split("\\|", 2)[0], "type", 1);
        });
    }
}
