// Stands in for the backend's business logic: the endpoints the app's services call, over in-memory state
// (passengers, SMS codes, tokens, orders with status, payments, balances, coupons, invoices, feedback, notices).
package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.server.BackendServer.Fail;
import stubs.server.BackendServer.Req;

import static stubs.server.BackendServer.on;

public class Api {

    // wire protocol: the app's ErrCode values and envelope names
    static int OK = 1, FAIL = 0, NOT_LOGIN = 4010, UNOPENED = 4001, ORDER_NULL = 4002, BOOK_TIMEOUT = 4004;
    static int WAIT_MINUTES = 10; // how long a booking waits for a driver, from beginBookTimes, before the passenger is asked again
    static String MSG_KEY = "message", TOKEN_HEADER = "token";
    static final String ID_CARD = "\\d{17}[\\dXx]"; // an 18-character resident ID

    public static class Page { final List<?> rows; final int total; Page(List<?> rows, int total) { this.rows = rows; this.total = total; } }
    public static class Top { final Map<String, Object> fields; Top(Map<String, Object> f) { fields = f; } }

    public static class Passenger {
        long id; String phone, name = "", pwd = "", token, key, avatar = "", urgentName, urgentPhone, appKey = "", realName;
        int sex, version = 1, promoteApplyStatus; double balance; List<Long> companies = new ArrayList<>();
    }

    public static class Driver {
        long id, companyId, order; String name, phone, plate, brand, model, color; double star = 4.9, lat, lng; float bearing;
    }

    public static class Order {
        long id, passengerId, companyId, driverId, created, bookTime, businessId, modelId, couponId, lineId, scheduleId, start, end;
        String orderNo, type, orderType, memo = "", payChannel = "", riders = "", passengerName, passengerPhone;
        int status, tickets, minutes, rated; boolean prepayment, paid, invoiced, book;
        double budgetFee, couponFee, totalFee, paidFee, km;
        List<Map<String, Object>> addr = new ArrayList<>();
    }

    static final Map<String, Passenger> byPhone = new LinkedHashMap<>(), byToken = new LinkedHashMap<>();
    static final Map<String, String[]> sms = new LinkedHashMap<>(); // phone -> {code, key}
    static final Map<String, List<String>> promoted = new LinkedHashMap<>(); // promoter phone -> phones signed up through the link
    static final Map<String, String> captcha = new LinkedHashMap<>();
    static final Map<Long, Order> orders = new LinkedHashMap<>();
    static final List<Driver> drivers = new ArrayList<>();
    static final List<Map<String, Object>> coupons = new ArrayList<>(), flows = new ArrayList<>(), notices = new ArrayList<>(),
            invoices = new ArrayList<>(), feedback = new ArrayList<>(), shareRoutes = new ArrayList<>(), shareOrders = new ArrayList<>();
    static final Random rnd = new Random();
    static long seq = 1000;

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long now() { return System.currentTimeMillis(); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static Passenger byToken(String token) { synchronized (Api.class) { return token == null ? null : byToken.get(token); } }

    /** AES keys to try, most likely first. */
    static synchronized List<String> keys(Passenger me) {
        List<String> k = new ArrayList<>();
        if (me != null && me.key != null) k.add(me.key);
        List<String[]> pending = new ArrayList<>(sms.values());
        Collections.reverse(pending);
        for (String[] s : pending) k.add(s[1]);
        k.add(BackendServer.DEFAULT_KEY);
        for (Passenger p : byPhone.values()) if (p.key != null) k.add(p.key);
        return k;
    }

    static Passenger me(Req r) {
        if (r.me == null) throw new Fail(NOT_LOGIN, "请先登录");
        return r.me;
    }

    static Page page(Req r, List<?> all) {
        int size = r.i("size") > 0 ? r.i("size") : 10, from = Math.max(0, (Math.max(1, r.i("page")) - 1) * size);
        return new Page(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), all.size());
    }

    static <T> List<T> filter(List<T> l, Predicate<T> f) {
        List<T> o = new ArrayList<>();
        for (T t : l) if (f.test(t)) o.add(t);
        return o;
    }

    static <T> List<T> newestFirst(List<T> l) { List<T> o = new ArrayList<>(l); Collections.reverse(o); return o; }

    // ---------------------------------------------------------------- companies and places

    static List<Places.Place> cities() { return Places.cities(); }

    static Places.Place company(long id) {
        if (id < 1 || id > cities().size()) throw new Fail(UNOPENED, "当前区域暂未开通服务");
        return cities().get((int) id - 1);
    }

    static long companyOf(String cityOrCode) {
        for (int i = 0; i < cities().size(); i++) if (Places.inCity(cities().get(i), cityOrCode)) return i + 1;
        return 0;
    }

    static Map<String, Object> companyInfo(long id) {
        Places.Place c = company(id);
        return m("id", id, "companyName", c.city.replace("市", "") + "出行", "city", c.city, "cityCode", c.cityCode, "adCode", c.adCode,
                "area", c.district, "lat", c.lat, "lon", c.lng, "modeType", 1, "telephone", "400-800-" + (1000 + id));
    }

    static long companyAt(Req r) {
        long id = r.s("citycode").isEmpty() ? 0 : companyOf(r.s("citycode"));
        if (id == 0 && !r.s("adcode").isEmpty()) id = companyOf(r.s("adcode"));
        Places.Place p = Places.near(r.d("lat"), r.d("lng"));
        if (id == 0 && p != null) id = companyOf(p.city);
        if (id == 0) throw new Fail(UNOPENED, "当前区域暂未开通服务");
        return id;
    }

    static List<Map<String, Object>> business(long companyId) {
        company(companyId);
        List<Map<String, Object>> l = new ArrayList<>();
        String[][] b = {{"专车", "1"}, {"预约", "3"}};
        for (int i = 0; i < b.length; i++) {
            long bid = companyId * 10 + i + 1;
            List<Map<String, Object>> models = new ArrayList<>();
            String[][] v = {{"舒适型", "4座 经济舒适"}, {"商务型", "6座 宽敞大气"}};
            for (int j = 0; j < v.length; j++)
                models.add(m("modelId", bid * 10 + j + 1, "modelName", v[j][0], "modelPicture", "", "vehicleRemark", v[j][1],
                        "companyId", companyId, "businessId", bid));
            l.add(m("logo", "", "businessName", b[i][0], "text", b[i][0], "businessId", bid, "select", i == 0, "isBook", i,
                    "isTaxiNormal", 0, "childBusinessType", Integer.parseInt(b[i][1]), "businessVehicleModelVos", models));
        }
        return l;
    }

    /** Fare: start 10 + 2.5/km + 0.5/min; the business model (second model) costs 1.5 times. */
    static double fare(long modelId, double km, double minutes) {
        return r2((10 + 2.5 * km + 0.5 * minutes) * (modelId % 10 == 2 ? 1.5 : 1));
    }

    static Map<String, Object> feeDetail(Order o, long modelId, double km, double minutes, double couponFee) {
        double total = fare(modelId, km, minutes), k = modelId % 10 == 2 ? 1.5 : 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(m("key", "起步价", "value", r2(10 * k) + "元", "detail", new ArrayList<>()));
        rows.add(m("key", "里程费", "value", r2(2.5 * k * km) + "元", "detail", List.of(m("detailName", String.format("%.1f公里", km), "detailFee", r2(2.5 * k * km) + "元"))));
        rows.add(m("key", "时长费", "value", r2(0.5 * k * minutes) + "元", "detail", List.of(m("detailName", (int) minutes + "分钟", "detailFee", r2(0.5 * k * minutes) + "元"))));
        List<Map<String, Object>> cf = new ArrayList<>();
        if (couponFee > 0) cf.add(m("key", "优惠券", "value", "-" + couponFee + "元", "color", "#FF6600", "fontSize", 14));
        return m("modelName", modelId % 10 == 2 ? "商务型" : "舒适型", "feeDetail", rows, "couponFee", cf, "budgetFee", String.valueOf(r2(Math.max(0, total - couponFee))),
                "chargingId", modelId, "remark", o == null ? "预估价格，以实际行程为准" : "实际行程费用");
    }

    // ---------------------------------------------------------------- passengers

    static Passenger passenger(String phone) {
        Passenger p = byPhone.get(phone);
        if (p == null) {
            p = new Passenger();
            p.id = ++seq;
            p.phone = phone;
            p.name = "乘客" + phone.substring(Math.max(0, phone.length() - 4));
            byPhone.put(phone, p);
            coupons.add(newCoupon(p, "新人专车券", "NEW_USER", 10.0));
        }
        return p;
    }

    /** A special-car coupon worth an amount (couponType 2: an amount off; the app reads type 1 as a discount), valid 30 days. */
    static Map<String, Object> newCoupon(Passenger p, String name, String activity, double deductible) {
        return m("id", ++seq, "passengerId", p.id, "name", name, "activityType", activity, "couponType", 2,
                "deductible", deductible, "discount", 0.0, "serviceType", "special", "status", 1, "created", now() / 1000, "receiveTime", now() / 1000,
                "expireDate", now() / 1000 + 30L * 86400, "termOfValidity", 30, "announced", false);
    }

    /** Every company of the stand-in runs promotion: it is open for the passenger's company, or before home has told it, the area's. */
    static Map<String, Object> info(Passenger p) {
        return m("id", p.id, "name", p.name, "phone", p.phone, "urgentName", p.urgentName, "urgentPhone", p.urgentPhone, "version", p.version,
                "avatar", p.avatar.isEmpty() ? "img/avatar.png" : p.avatar, "sex", p.sex, "isOpenPromote", (p.companies.isEmpty() ? area : p.companies.get(0)) > 0 ? 1 : 0, "promoteApplyStatus", p.promoteApplyStatus,
                "isInvitation", 0, "realNameStatus", p.realName == null ? 0 : 1);
    }

    static void checkCode(String phone, String code) {
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(code)) throw new Fail("验证码错误");
    }

    static Object login(Req r) {
        String phone = r.s("phone");
        checkCode(phone, r.s("smsCode"));
        boolean isNew = !byPhone.containsKey(phone);
        Passenger p = passenger(phone);
        if (!p.pwd.isEmpty() && !r.s("pwd").isEmpty() && !p.pwd.equals(r.s("pwd"))) throw new Fail("密码错误");
        if (p.pwd.isEmpty()) p.pwd = r.s("pwd");
        sms.remove(phone);
        if (p.token != null) byToken.remove(p.token);
        p.token = UUID.randomUUID().toString().replace("-", "");
        p.key = BackendServer.firstNonBlank(r.s("random"), r.s("randomStr"), p.key, BackendServer.DEFAULT_KEY);
        byToken.put(p.token, p);
        Map<String, Object> rec = null;
        for (Map<String, Object> c : coupons)
            if (isNew && (long) c.get("passengerId") == p.id) { rec = record(c); c.put("announced", true); }
        return m("id", p.id, "phone", p.phone, "token", p.token, "refreshToken", p.token, "name", p.name, "recordResourceVo", rec);
    }

    static Map<String, Object> record(Map<String, Object> c) {
        return m("id", c.get("id"), "resourcesType", c.get("couponType"), "resourcesName", c.get("name"), "activityTips", "已放入您的账户",
                "discount", String.valueOf(c.get("discount")), "deductible", String.valueOf(c.get("deductible")), "activityType", 1);
    }

    static void flow(Passenger p, String channel, double cost, int amountType) {
        flows.add(m("id", ++seq, "passengerId", p.id, "time", now() / 1000, "type", channel, "cost", cost, "amountType", amountType));
    }

    static void notice(long passengerId, String text) {
        notices.add(m("id", ++seq, "passengerId", passengerId, "content", text, "created", now() / 1000, "read", false));
    }

    // ---------------------------------------------------------------- orders

    static Order order(Req r, long id) {
        Order o = orders.get(id);
        if (o == null || o.passengerId != me(r).id) throw new Fail(ORDER_NULL, "订单不存在");
        return o;
    }

    static boolean running(Order o) {
        switch (o.type) {
            case "special": return o.status < 35;
            case "carpool": return o.status < 30;
            default: return o.status < 15;
        }
    }

    static boolean cancelled(Order o) {
        return o.status == ("country".equals(o.type) ? 30 : 45) || o.status == ("country".equals(o.type) ? 35 : 55);
    }

    static double due(Order o) {
        return r2(Math.max(0, ("special".equals(o.type) && o.status >= 30 ? o.totalFee : o.budgetFee) - o.couponFee));
    }

    static Map<String, Object> loc(Map<String, Object> a) {
        return m("address", a.get("address"), "detailAddress", a.get("detailAddress"), "latitude", a.get("latitude"), "longitude", a.get("longitude"),
                "type", a.get("type"), "city", a.get("city"), "sort", a.get("sort"), "id", a.get("sort"), "created", 0);
    }

    static Map<String, Object> point(Order o, int type) {
        for (Map<String, Object> a : o.addr) if (((Number) a.get("type")).intValue() == type) return a;
        return o.addr.isEmpty() ? m("latitude", 0.0, "longitude", 0.0) : o.addr.get(0);
    }

    static double lat(Map<String, Object> a) { return ((Number) a.get("latitude")).doubleValue(); }

    static double lng(Map<String, Object> a) { return ((Number) a.get("longitude")).doubleValue(); }

    static Driver driver(long id) {
        for (Driver d : drivers()) if (d.id == id) return d;
        throw new Fail("司机不存在");
    }

    /** The fleet: one car parked about 500 m from each listed place of a served city, belonging to that city's company. */
    static synchronized List<Driver> drivers() {
        if (drivers.isEmpty()) {
            String[] names = {"张", "王", "李", "赵", "刘", "陈", "杨", "黄", "周", "吴", "徐", "孙", "马"}, colors = {"白色", "黑色", "银色"};
            List<Places.Place> all = Places.all();
            for (int i = 0; i < all.size(); i++) {
                Places.Place p = all.get(i);
                if (p.unserved) continue; // no company runs cars there
                Driver d = new Driver();
                d.id = 9001 + i; d.companyId = companyOf(p.city); d.name = names[i % names.length] + "师傅";
                d.phone = "1390000" + (1000 + i); d.brand = i % 2 == 0 ? "大众" : "丰田"; d.model = i % 2 == 0 ? "帕萨特" : "凯美瑞";
                d.color = colors[i % 3]; d.plate = company(d.companyId).city.startsWith("杭州") ? "浙A" : company(d.companyId).city.startsWith("上海") ? "沪A" : "京A";
                d.plate += String.format("D%04d", 1001 + i * 37); d.lat = p.lat + 0.0045; d.lng = p.lng;
                drivers.add(d);
            }
        }
        return drivers;
    }

    static Map<String, Object> orderView(Order o) {
        Map<String, Object> v = m("id", o.id, "orderId", o.id, "orderNo", o.orderNo, "companyId", o.companyId, "passengerId", o.passengerId,
                "driverId", o.driverId, "prepayment", o.prepayment, "paid", o.paid, "isBookOrder", o.book ? 1 : 0,
                "waitOrdersMinutes", WAIT_MINUTES, "beginBookTimes", o.created / 1000, "serviceType", o.type,
                "orderType", o.orderType != null ? o.orderType : o.type, "bookTime", o.bookTime, "status", o.status, "created", o.created / 1000, "companyPhone", companyInfo(o.companyId).get("telephone"),
                "passengerName", o.passengerName, "passengerPhone", o.passengerPhone, "orderRemark", o.memo, "ticketNumber", o.tickets,
                "money", due(o), "refundMoney", cancelled(o) && o.paid ? o.paidFee : 0.0);
        List<Map<String, Object>> a = new ArrayList<>();
        for (Map<String, Object> x : o.addr) a.add(loc(x));
        v.put("orderAddressVos", a);
        v.put("orderFee", m("budgetFee", o.budgetFee, "couponFee", o.couponFee, "shouldPay", due(o), "totalFee", o.totalFee, "realPay", o.paidFee));
        v.put("orderFeesVo", v.get("orderFee")); // the order lists' name for the fees (MyOrderBean)
        if (o.driverId != 0) {
            Driver d = driver(o.driverId);
            v.put("driverPhone", d.phone); v.put("driverNickName", d.name); v.put("driverName", d.name); v.put("driverStar", d.star);
            v.put("vehicleVo", m("brand", d.brand, "photo", "", "model", d.model, "vehicleColor", d.color, "vehicleNo", d.plate));
            v.put("driverVo", m("star", d.star, "portraitPath", ""));
            v.put("brand", d.brand); v.put("model", d.model); v.put("vehicleColor", d.color); v.put("vehicleNo", d.plate);
        }
        return v;
    }

    static Order newOrder(Req r, String type) {
        Passenger p = me(r);
        for (Order x : orders.values())
            if (x.passengerId == p.id && x.type.equals(type) && running(x) && "special".equals(type)) throw new Fail("您有未完成的订单");
        Order o = new Order();
        o.id = ++seq; o.type = type; o.passengerId = p.id; o.created = now(); o.status = 1;
        o.orderNo = String.format("%tY%<tm%<td%<tH%<tM%<tS%d", new java.util.Date(), o.id);
        o.passengerName = BackendServer.firstNonBlank(r.s("passengerName"), p.name); o.passengerPhone = BackendServer.firstNonBlank(r.s("passengerPhone"), p.phone);
        o.memo = r.s("orderRemark");
        return o;
    }

    static Order createTaxi(Req r) {
        Order o = newOrder(r, "special");
        o.companyId = r.l("companyId"); company(o.companyId);
        o.businessId = r.l("businessId"); o.modelId = r.l("modelId"); o.km = r.d("distance"); o.minutes = r.i("time");
        o.book = r.l("bookTime") * 1000 > now() + 5 * 60000;
        o.bookTime = o.book ? r.l("bookTime") : now() / 1000; // an order for now leaves at once
        o.prepayment = Boolean.parseBoolean(r.s("prepayment"));
        o.budgetFee = r.d("budgetFee") > 0 ? r.d("budgetFee") : fare(o.modelId, o.km, o.minutes);
        List<?> addr = BackendServer.GSON.fromJson(r.s("orderAddress"), List.class);
        if (addr != null) for (Object a : addr) o.addr.add((Map<String, Object>) a);
        if (o.addr.isEmpty()) throw new Fail("请选择上车地点");
        if (r.l("couponId") > 0) {
            Map<String, Object> c = coupon(r, r.l("couponId"));
            c.put("status", 2);
            o.couponId = r.l("couponId"); o.couponFee = Math.min(o.budgetFee, ((Number) c.get("deductible")).doubleValue());
        }
        orders.put(o.id, o);
        return o;
    }

    static Map<String, Object> coupon(Req r, long id) {
        for (Map<String, Object> c : coupons)
            if ((long) c.get("id") == id && (long) c.get("passengerId") == me(r).id && (int) c.get("status") == 1) return c;
        throw new Fail("优惠券不可用");
    }

    /** Moves an order's status as the driver's side would, and pushes it to the passenger. */
    public static synchronized Order driver(long orderId, int status) {
        Order o = orders.get(orderId);
        if (o == null) throw new Fail(ORDER_NULL, "订单不存在");
        if (o.driverId == 0 && status >= 5 && !cancelled(o)) {
            Map<String, Object> s = point(o, 1);
            Driver best = null;
            for (Order x : orders.values()) if (o.scheduleId != 0 && x.scheduleId == o.scheduleId && x.driverId != 0 && running(x)) best = driver(x.driverId); // the schedule's driver takes its riders
            if (best == null) for (Driver d : drivers())
                if (d.order == 0 && (best == null || Places.distance(d.lat, d.lng, lat(s), lng(s)) < Places.distance(best.lat, best.lng, lat(s), lng(s)))) best = d;
            if (best == null) throw new Fail("暂无空闲司机");
            best.order = o.id; o.driverId = best.id;
        }
        o.status = status;
        CarpoolBus.stamp(o, status);
        Driver d = o.driverId == 0 ? null : driver(o.driverId);
        if (d != null) {
            boolean bus = "country".equals(o.type); // a bus arrives at 8 and ends at 15, a car at 20 and 30
            Map<String, Object> to = status >= (bus ? 15 : 30) ? point(o, 3) : status >= (bus ? 8 : 20) ? point(o, 1) : null;
            if (to != null) { d.lat = lat(to); d.lng = lng(to); }
            if ("special".equals(o.type) && status >= 30 && o.totalFee == 0) {
                o.km = r2(Places.distance(lat(point(o, 1)), lng(point(o, 1)), lat(point(o, 3)), lng(point(o, 3))) / 1000);
                o.minutes = (int) Math.max(1, Math.round(o.km * 2.4)); o.totalFee = o.paid ? o.budgetFee : fare(o.modelId, o.km, o.minutes);
                if (o.paid && status == 30) o.status = status = 35; // paid ahead: the trip costs its estimate and needs no second payment
            }
            if (cancelled(o) || !running(o)) d.order = 0;
        }
        Passenger p = null;
        for (Passenger x : byPhone.values()) if (x.id == o.passengerId) p = x;
        String topic = "/trip/passenger/" + (p == null ? "" : p.appKey) + "/" + o.passengerId;
        Broker.publish(topic, BackendServer.GSON.toJson(m("msg", cancelled(o) ? "cancel" : "statusChange", "data", m("orderId", o.id, "status", status, "serviceType", o.type))));
        if (d != null) Broker.publish(topic, BackendServer.GSON.toJson(m("msg", "gps", "data", m("orderId", o.id, "driverId", d.id, "latitude", d.lat,
                "longitude", d.lng, "bearing", d.bearing, "status", status, "serviceType", o.type))));
        return o;
    }

    /** Adds to a passenger's balance (the control call; for tests too) and returns the new balance. */
    public static synchronized double balance(String phone, double amount) {
        Passenger p = passenger(phone);
        p.balance = r2(p.balance + amount);
        flow(p, "ADMIN_PASSENGER_RECHARGE", amount, 1);
        return p.balance;
    }

    static Object pay(Req r) {
        Passenger p = me(r);
        Order o = order(r, r.l("id"));
        if (o.paid) throw new Fail("订单已支付");
        if (cancelled(o)) throw new Fail("订单已取消");
        double fee = due(o);
        String ch = r.s("channel");
        if (ch.equals("CHANNEL_APP_WECHAT"))
            return m("payType", "wechat", "wx_app_id", "", "wx_mch_id", "", "wx_pre_id", "prepay" + o.id, "wx_app_nonce", UUID.randomUUID().toString(),
                    "wx_app_ts", String.valueOf(now() / 1000), "wx_app_pkg", "Sign=WXPay", "wx_app_sign", "");
        if (ch.equals("CHANNEL_APP_ALI")) return m("payType", "ali", "ali_app_url", "out_trade_no=" + o.orderNo + "&total_amount=" + fee);
        if (!ch.equals("PAY_PASSENGER_BALANCE")) throw new Fail("不支持的支付方式");
        if (p.balance < fee) throw new Fail("余额不足");
        p.balance = r2(p.balance - fee);
        o.paid = true; o.paidFee = fee; o.payChannel = ch;
        flow(p, ch, -fee, 2);
        notice(p.id, "订单" + o.orderNo + "已支付" + fee + "元");
        if ("special".equals(o.type) && o.status == 30) driver(o.id, 35);
        else if (!"special".equals(o.type) && o.status == 1) driver(o.id, 5); // a driver takes the paid bus or carpool order
        return m("orderId", o.id, "fee", fee);
    }

    static Object cancel(Req r) {
        Order o = order(r, r.l("orderId"));
        if (cancelled(o) || !running(o) || o.status >= ("country".equals(o.type) ? 10 : 25)) throw new Fail("订单当前状态不能取消");
        if (o.scheduleId == 0) o.memo = r.s("memo"); // a bus or carpool memo holds its seats (CarpoolBus)
        if (o.couponId > 0) for (Map<String, Object> c : coupons) if ((long) c.get("id") == o.couponId) c.put("status", 1);
        int st = "country".equals(o.type) ? 30 : 45;
        if (o.paid) {
            Passenger p = me(r);
            p.balance = r2(p.balance + o.paidFee);
            flow(p, "PASSENGER_ORDER_REFUND", o.paidFee, 1);
            st += "country".equals(o.type) ? 5 : 10;
        }
        o.status = st;
        if (o.driverId != 0) driver(o.driverId).order = 0;
        notice(o.passengerId, "订单" + o.orderNo + "已取消");
        return null;
    }

    static Object rate(Req r) {
        Order o = order(r, r.l("orderId"));
        if (o.rated > 0) throw new Fail("订单已评价");
        int done = "special".equals(o.type) ? 35 : "carpool".equals(o.type) ? 30 : 15;
        if (o.status < done || cancelled(o)) throw new Fail("行程未结束，不能评价");
        o.rated = (int) Math.round(r.d("score"));
        if (o.scheduleId == 0) o.memo = r.s("rateSign") + " " + r.s("memo");
        o.status = "special".equals(o.type) ? 40 : "carpool".equals(o.type) ? 40 : 25;
        return null;
    }

    static byte[] captchaPng(String key) throws Exception {
        String code = String.format("%04d", rnd.nextInt(10000));
        captcha.put(key, code);
        System.out.println("[server] image captcha " + key + " = " + code);
        return png(120, 44, new Color(0xE8F0FE), code, 30);
    }

    /** A plain picture: a background with one line of text. */
    static byte[] png(int w, int h, Color bg, String text, int size) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg); g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x1A237E)); g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size)); g.drawString(text, size / 2, (h + size) / 2 - 3);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** The served images (img/NAME.png): banners (ad*) 3:2, pop-ups (pop*) 3:4, icons and avatars square; named on a colour of their own. */
    static byte[] image(String file) throws Exception {
        String name = file.replaceFirst("\\.png$", "");
        int w = name.startsWith("ad") ? 600 : name.startsWith("pop") ? 300 : 96, h = name.startsWith("ad") ? 400 : w == 300 ? 400 : 96;
        return png(w, h, Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.3f, 1f), name, w / 8);
    }

    static String pinyin(String city) {
        try {
            return String.valueOf(net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(city.charAt(0))[0].charAt(0)).toUpperCase();
        } catch (Exception e) {
            return "#";
        }
    }

    static List<Map<String, Object>> areas(long companyId) {
        Places.Place c = company(companyId);
        Map<String, Map<String, Object>> a = new LinkedHashMap<>();
        for (Places.Place p : Places.all())
            if (p.city.equals(c.city)) a.putIfAbsent(p.adCode, m("adCode", p.adCode, "area", p.district, "city", p.city, "cityCode", p.cityCode, "companyId", companyId));
        return new ArrayList<>(a.values());
    }

    /** The company of the device's area, as its last company lookup found it (0: none serves there). */
    static long area = 1;

    /** The newest release: the app's own until a newer one is published. */
    static Map<String, Object> latest = m("versionCode", com.renbero.trip.client.pack.BuildConfig.VERSION_CODE,
            "versionName", com.renbero.trip.client.pack.BuildConfig.VERSION_NAME, "description", "", "url", "");

    /** Publishes a release (the control call; for tests too): the version check answers it from then on. */
    public static synchronized Map<String, Object> version(int code, String name, String description, String url) {
        return latest = m("versionCode", code, "versionName", name, "description", description, "url", url);
    }

    /** The caller's company: a passenger's, as the last token refresh named it, else the device's area's. */
    static long callerCompany(Req r) {
        return r.me != null && !r.me.companies.isEmpty() ? r.me.companies.get(0) : area;
    }

    /** The services on a company's home grid: the first company has them all, the others the first two, no company none. */
    static List<Map<String, Object>> tiles(long company) {
        String[][] t = {{"专车", "special"}, {"定制班车", "custom"}, {"拼车", "carpool"}, {"机场专线", "airline"}};
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; company > 0 && i < (company == 1 ? t.length : 2); i++) l.add(m("icon", "img/" + t[i][1] + ".png", "label", t[i][0], "value", t[i][1]));
        return l;
    }

    /** A company's ads: the first company has two banners, the second one ad both as banner and pop-up (displayPosition 3). */
    static List<Map<String, Object>> ads(long company) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 1; i <= (company == 1 ? 2 : company == 2 ? 1 : 0); i++)
            l.add(m("advertisementImg", "img/ad" + i + ".png", "elasticFrame", "img/pop" + i + ".png", "sort", i, "displayPosition", company == 1 ? 1 : 3,
                    "urlAddress", BackendServer.baseUrl() + (i == 1 ? "h5/carpool" : "#/protocol?articleName=passengerAboutUs")));
        return l;
    }

    /** The H5 articles by name: title and text. */
    static final Map<String, String[]> articles = Map.ofEntries(
            Map.entry("passengerLogin", new String[]{"用户协议", "注册并使用本平台出行服务即表示您同意本协议。请如实填写手机号等信息，妥善保管账号和密码。"}),
            Map.entry("privacyPolicy", new String[]{"隐私政策", "我们仅为提供出行服务收集您的手机号、位置和订单信息，不会向第三方出售您的个人信息。"}),
            Map.entry("passengerService", new String[]{"服务协议", "平台为您匹配车辆和司机，费用按下单时的计价规则和实际行程结算。"}),
            Map.entry("passengerAboutUs", new String[]{"关于我们", "我们提供专车、拼车、定制班车和机场专线服务。客服电话 400-800-1001。"}),
            Map.entry("passengerRefund", new String[]{"退款须知", "司机接单前取消免费，已支付的费用原路退回账户余额。"}),
            Map.entry("passengerCountryRefund", new String[]{"班车退票规则", "发车前可退票，票款退回账户余额；发车后不可退票。"}),
            Map.entry("passengerCarpoolRefund", new String[]{"拼车退票规则", "发车前可取消，已付款项退回账户余额；司机出发后不可取消。"}),
            Map.entry("passengerCancelSpecialOrder", new String[]{"取消规则", "司机接单前取消免费；司机到达上车点后取消可能产生费用。"}),
            Map.entry("passengerCreateCountryOrderNotes", new String[]{"班车乘车须知", "请携带有效证件，于发车前10分钟到达上车点，凭乘车码上车。"}),
            Map.entry("passengerCreateCarpoolOrderNotes", new String[]{"拼车乘车须知", "请在约定时段内到达上车点，司机到达后等待10分钟。"}),
            Map.entry("passengerCreateCountryOrderService", new String[]{"班车服务协议", "购票即表示您同意按班次时刻乘车，座位以购票时所选为准。"}),
            Map.entry("passengerCreateCarpoolOrderService", new String[]{"拼车服务协议", "拼车按座位计价，同路乘客共乘一车，行程以实际路线为准。"}));

    /** A plain HTML page of the H5 host. */
    static BackendServer.Html page(String title, String body) {
        return new BackendServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    // ---------------------------------------------------------------- the endpoint table

    static void register() {
        // control calls (plain parameters)
        on("POST stub/driver", r -> orderView(driver(r.l("orderId"), r.i("status"))));
        on("POST stub/balance", r -> balance(r.s("phone"), r.d("amount")));

        // start, login, passenger
        on("GET api/v1/system/company/enclosure", r -> { area = 0; return companyInfo(area = companyAt(r)); });
        on("GET api/v1/system/config/modeType", r -> 1);
        on("GET api/v1/system/version/latest", r -> latest);
        on("POST stub/version", r -> version(r.i("versionCode"), r.s("versionName"), r.s("description"), r.s("url"))); // control call
        // the image code before an SMS (captchaCode 1), or the SMS at once (2) with -Dstub.imagecode=false
        on("GET api/v1/system", r -> m("captchaCode", Boolean.parseBoolean(System.getProperty("stub.imagecode", "true")) ? 1 : 2));
        on("GET api/v1/system/captcha/code/*", r -> captchaPng(r.var));
        on("POST api/v1/system/captcha/send/sms", r -> {
            if (!r.s("code").equalsIgnoreCase(captcha.getOrDefault(r.s("random"), "-"))) throw new Fail("图形验证码错误");
            return sendSms(r);
        });
        on("POST api/v1/system/send/sms", Api::sendSms);
        on("GET api/v1/resources/isLogin", r -> byPhone.containsKey(r.s("phone")) && byPhone.get(r.s("phone")).token != null);
        on("POST api/v1/resources/passenger/login/app", Api::login);
        on("POST api/v1/resources/passenger/login/register", r -> {
            if (byPhone.containsKey(r.s("phone"))) throw new Fail("该手机号已注册");
            checkCode(r.s("phone"), r.s("smsCode"));
            passenger(r.s("phone")).pwd = r.s("pwd");
            sms.get(r.s("phone"))[0] = "used";
            return null;
        });
        on("POST api/v1/resources/passenger/login/set_password", r -> {
            checkCode(r.s("phone"), r.s("smsCode"));
            Passenger p = byPhone.get(r.s("phone"));
            if (p == null) throw new Fail("该手机号未注册");
            p.pwd = r.s("password");
            sms.get(r.s("phone"))[0] = "used";
            return null;
        });
        on("POST api/v1/system/refresh_token", r -> {
            // the old token stays valid: home sends its other calls alongside this one with it
            Passenger p = BackendServer.firstNonBlank(r.s("token")) == null ? null : byToken.get(r.s("token"));
            if (p == null) throw new Fail(NOT_LOGIN, "登录已失效，请重新登录");
            p.token = UUID.randomUUID().toString().replace("-", "");
            byToken.put(p.token, p);
            if (r.l("companyId") > 0) { p.companies.remove((Long) r.l("companyId")); p.companies.add(0, r.l("companyId")); }
            return m("token", p.token);
        });
        on("GET api/v1/resources/passenger/cancellation", r -> { byToken.remove(me(r).token); me(r).token = null; return null; });
        on("DELETE api/v1/resources/passenger/*", r -> { Passenger p = me(r); byToken.remove(p.token); byPhone.remove(p.phone); return null; });
        on("GET api/v1/resources/passenger/detail/get", r -> info(me(r)));
        on("POST api/v1/resources/passenger/app/passenger", r -> {
            Passenger p = me(r);
            if (r.p.containsKey("name")) p.name = r.s("name");
            if (r.p.containsKey("sex")) p.sex = r.i("sex");
            if (r.p.containsKey("avatar")) p.avatar = r.s("avatar");
            if (r.p.containsKey("urgentName")) p.urgentName = r.s("urgentName");
            if (r.p.containsKey("urgentPhone")) p.urgentPhone = r.s("urgentPhone");
            p.version++;
            return null;
        });
        on("GET api/v1/resources/passenger/address", r -> {
            Passenger me = me(r);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Order o : newestFirst(new ArrayList<>(orders.values())))
                if (o.passengerId == me.id && o.addr.size() > 1) {
                    Map<String, Object> a = point(o, r.i("type") == 1 ? 1 : 3);
                    l.add(m("address", a.get("address"), "detailAddress", a.get("detailAddress"), "latitude", a.get("latitude"), "longitude", a.get("longitude")));
                }
            return l.subList(0, Math.min(5, l.size()));
        });

        // home
        on("GET api/v1/system/company/passenger/company_service/subscription", r -> tiles(callerCompany(r)));
        on("GET api/v1/sales/advertisement/app/list", r -> ads(callerCompany(r)));
        on("GET api/v1/taxi_online/config/passenger/rsa/switch", r -> callerCompany(r) == 2 ? 1 : 0); // the second company asks for name and sex
        on("GET img/*", r -> image(r.var));
        // H5 pages: the index routes "#/NAME?QUERY" to h5/NAME?QUERY, as the H5 host's own router would
        on("GET ", r -> page("出行", "<script>var h = location.hash.replace(/^#\\//, ''); if (h) location.replace('h5/' + h);</script>"));
        on("GET h5/protocol", r -> {
            String[] a = articles.get(r.s("articleName"));
            if (a == null) throw new Fail("文章不存在");
            return page(a[0], "<p>" + a[1] + "</p>");
        });
        on("GET h5/carpool", r -> page("定制拼车", "<p>选择线路和班次，拼车出行更省钱。</p>"
                + "<p><a href=\"javascript:garvoza.showToast('请在发车前10分钟到达上车点')\">乘车须知</a></p>"
                + "<p><a href=\"javascript:garvoza.callPhone('400-800-1001')\">联系客服</a></p>"
                + "<p><a href=\"javascript:garvoza.close()\">返回</a></p>"));
        on("GET invite", r -> page("邀请好友出行", "<p>好友" + r.s("phone").replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2") + "邀请您注册，注册即得新人专车券。</p>"
                + "<form method=\"post\" action=\"invite\"><input type=\"hidden\" name=\"phone\" value=\"" + r.s("phone") + "\">"
                + "<input name=\"friend\" placeholder=\"手机号\"><button>领取</button></form>"));
        on("POST invite", r -> {
            if (!r.s("friend").matches("1\\d{10}") || byPhone.containsKey(r.s("friend"))) throw new Fail("请输入未注册的手机号");
            promoted(r.s("phone"), r.s("friend"));
            return page("领取成功", "<p>新人专车券已放入账户，下载App登录即可使用。</p>");
        });
        on("GET api/v1/system/config/payment", r -> m("aliPay", true, "weChat", true, "balance", true));
        on("GET api/v1/sales/coupon/new/coupons", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : coupons)
                if ((long) c.get("passengerId") == me(r).id && !(boolean) c.get("announced")) { c.put("announced", true); l.add(record(c)); }
            return l;
        });
        on("GET api/v1/message/topic/passenger_mqtt_config", r -> m("userName", "passenger", "password", "", "broker", "127.0.0.1",
                "portTcp", Broker.start(), "topic", "/trip/driver/" + me(r).appKey));
        on("GET api/v1/message/notice/passenger/notice/unread", r -> filter(notices, n -> (long) n.get("passengerId") == me(r).id && !(boolean) n.get("read")).size());
        on("GET api/v1/order/feedback/countRead", r -> filter(feedback, f -> (long) f.get("passengerId") == me(r).id && (int) f.get("isRead") == 0 && f.get("replyContent") != null).size());
        on("GET api/v1/resources/public/invite/get", r -> m("url", BackendServer.baseUrl() + "invite?phone=" + me(r).phone, "title", "邀请好友出行",
                "minTitle", "注册即得新人专车券", "picture", ""));
        on("POST api/v1/resources/public/invite/save", r -> { me(r); return null; });
        on("POST api/v1/resources/public/invite/paySave", r -> { // a red packet for each paid special-car order, once
            for (Order o : orders.values())
                if (o.passengerId == me(r).id && o.paid && "special".equals(o.type) && filter(coupons, c -> Long.valueOf(o.id).equals(c.get("orderId"))).isEmpty()) {
                    Map<String, Object> c = newCoupon(me(r), "专车红包", "PAY", Math.max(1, Math.round(o.paidFee / 10)));
                    c.put("orderId", o.id); c.put("announced", true);
                    coupons.add(c);
                    return record(c);
                }
            return null;
        });
        on("GET api/v1/resources/promoter", r -> m("url", BackendServer.baseUrl() + "invite?phone=" + me(r).phone));
        on("GET api/v1/resources/promoter/passenger/summary", r -> {
            List<String> l = promoted.getOrDefault(me(r).phone, new ArrayList<>());
            double fees = 0;
            for (Order o : orders.values()) for (String f : l) if (o.paid && o.passengerId == passenger(f).id) fees += o.paidFee;
            return m("passengerNum", l.size(), "commissionAmount", r2(fees * 0.05));
        });
        on("GET api/v1/resources/promoter/passenger/list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String f : promoted.getOrDefault(me(r).phone, new ArrayList<>())) l.add(m("passengerName", passenger(f).name, "passengerPhone", f));
            return page(r, l);
        });
        on("GET api/v1/system/company/rsa/queryByAppKey", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = 0; i < cities().size(); i++)
                l.add(m("cityFirstPinyin", pinyin(cities().get(i).city), "cityCode", cities().get(i).cityCode, "city", cities().get(i).city,
                        "simpleCompanyAreaVoList", areas(i + 1)));
            return l;
        });
        on("GET api/v1/resources/city/rsa/commonly", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (long c : me(r).companies) if (l.size() < 3) l.add(areas(c).get(0));
            return l;
        });
        on("POST api/v1/resources/city/count", r -> null);
        on("GET api/v1/system/platform", r -> m("cantactWay", "400-800-1001"));

        // special car
        on("GET api/v1/taxi_online/business_config/rsa/get/*", r -> m("companyBusinessVos", business(Long.parseLong(r.var))));
        on("GET api/v1/taxi_online/config/base/get/rsa", r -> m("passengerDistance", 5.0, "beforehandBookDays", 3));
        on("GET api/v1/taxi_online/config/app/getByRsa", r -> m("passengerDistance", 5.0, "beforehandBookDays", 3));
        on("GET api/v1/taxi_online/config/rsa/app/passenger", r -> "0");
        on("GET api/v1/message/location/rsa/ranges", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Driver d : drivers())
                if (d.order == 0 && Places.distance(d.lat, d.lng, r.d("lat"), r.d("lng")) <= Math.max(1, r.d("range")) * 1000 && l.size() < Math.max(1, r.i("count")))
                    l.add(m("lat", d.lat, "lng", d.lng, "bearing", d.bearing));
            return l;
        });
        on("GET api/v1/taxi_online/order/rsa/budget", r -> {
            double fee = fare(r.l("modelId"), r.d("distance"), r.d("time")), cf = 0;
            if (r.l("couponId") > 0 && r.me != null) cf = Math.min(fee, ((Number) coupon(r, r.l("couponId")).get("deductible")).doubleValue());
            // bookings (the second business, 预约) are paid ahead, at the estimate
            return m("couponId", cf > 0 ? r.l("couponId") : 0, "prepayment", r.l("businessId") % 10 == 2, "couponFee", cf, "budgetFee", fee,
                    "feeDetail", feeDetail(null, r.l("modelId"), r.d("distance"), r.d("time"), cf));
        });
        on("POST api/v1/taxi_online/order/create", r -> createTaxi(r).id);
        on("POST api/v1/taxi_online/order/qr_code/create", r -> {
            Driver d = driver(r.l("driverId"));
            if (d.order != 0) throw new Fail("司机正在服务中");
            Order o = createTaxi(r);
            o.driverId = d.id; d.order = o.id; o.status = 10;
            return o.id;
        });
        on("GET api/v1/taxi_online/order/get", r -> orderView(order(r, r.l("id"))));
        on("POST api/v1/taxi_online/order/assignAgain", r -> {
            Order o = order(r, r.l("id"));
            if (o.status >= 10) throw new Fail("订单已被接单");
            o.created = now(); o.status = 1;
            return null;
        });
        on("GET api/v1/taxi_online/order/real_fee", r -> { Order o = order(r, r.l("id")); return feeDetail(o, o.modelId, o.km, o.minutes, o.couponFee); });
        on("GET api/v1/system/pay/check", r -> {
            Order o = order(r, r.l("orderId"));
            long left = o.bookTime - now() / 1000;
            return o.book && left < 60 ? m("code", BOOK_TIMEOUT, MSG_KEY, "预约超时", "data", (int) Math.max(0, left)) : m("code", OK, MSG_KEY, "", "data", 0);
        });
        on("GET api/v1/taxi_online/order/queryEnclosure", r -> {
            if (companyOf(r.s("startCityCode")) == 0 || companyOf(r.s("endCityCode")) == 0) throw new Fail(UNOPENED, "当前区域暂未开通服务");
            return null;
        });
        on("GET api/v1/taxi_online/driver/rsa/code", r -> {
            Driver d = driver(r.l("driverId"));
            return m("businessId", d.companyId * 10 + 1, "companyId", d.companyId, "modelId", (d.companyId * 10 + 1) * 10 + 1, "childBusinessType", 1,
                    "vehicleNo", d.plate, "model", d.brand + d.model, "vehicleColor", d.color, "driverName", d.name, "headPortrait", "", "driverScore", d.star);
        });
        on("GET api/v1/taxi_online/driver/rsa/status", r -> driver(r.l("driverId")).order == 0 ? 3 : 10); // 3 listening, above 3 on a trip
        on("GET api/v1/resources/passenger/app", r -> List.of(m("serviceType", "special", "codeOrder", 1)));
        on("GET api/v1/message/location/driver", r -> { Driver d = driver(r.l("driverId")); CarpoolBus.move(d); return m("latitude", d.lat, "longitude", d.lng, "bearing", d.bearing); });
        on("GET api/v1/resources/driver/*", r -> { Driver d = driver(Long.parseLong(r.var)); return m("driverPhoto", "", "driverStar", d.star); });
        on("PUT api/v1/resources/driver/updateDriverCodeTime", r -> { driver(r.l("driverId")); return null; });
        on("GET api/v1/safe/privacy/phone", r -> { Order o = order(r, r.l("orderId")); return o.driverId == 0 ? "" : driver(o.driverId).phone; });

        // shared routes: seats that drivers publish on a route, booked by passengers
        on("GET api/v1/share_route/list", r -> page(r, shareRoutes()));
        on("POST api/v1/share_order/create", r -> {
            Passenger p = me(r);
            Map<String, Object> route = null;
            for (Map<String, Object> x : shareRoutes()) if ((long) x.get("id") == r.l("shareRouteId")) route = x;
            if (route == null) throw new Fail("路线不存在");
            int n = r.i("passengerNum");
            if (n < 1 || n > (int) route.get("seats") - (int) route.get("saleSeats")) throw new Fail("剩余座位不足");
            route.put("saleSeats", (int) route.get("saleSeats") + n);
            shareOrders.add(m("id", ++seq, "orderNo", "S" + seq, "passengerId", p.id, "passengerName", r.s("passengerName"), "passengerPhone", r.s("passengerPhone"),
                    "passengerNote", r.s("passengerNote"), "departure", route.get("startAddress"), "destination", route.get("endAddress"), "passengerNum", n,
                    "shareRouteId", route.get("id"), "price", r2((double) route.get("budgetFee") * n), "status", 1, "departTime", route.get("departTime"),
                    "bookDepartTime", route.get("departTime")));
            return null;
        });
        on("GET api/v1/share_order/passenger/list", r -> page(r, newestFirst(filter(shareOrders, o -> (long) o.get("passengerId") == me(r).id))));

        // all order kinds
        on("GET api/v1/order/passenger/running/orders", r -> runningList(r, r.s("serviceType")));
        on("GET api/v1/order/passenger/running/allServiceOrders", r -> runningList(r, null));
        on("POST api/v1/order/cancel", Api::cancel);
        on("GET api/v1/order/cancel/cancel/fee", r -> { order(r, r.l("orderId")); return m("money", 0.0); });
        on("GET api/v1/system/article/tag/byOrderId/*", r -> List.of(m("tagContent", "行程有变，暂不需要用车"), m("tagContent", "司机距离太远"),
                m("tagContent", "等待时间太长"), m("tagContent", "信息填写错误")));
        on("POST api/v1/system/pay", Api::pay);
        on("GET api/v1/system/article/evaluate/byOrderId/*", r -> {
            String[] t = r.i("grade") >= 4 || r.s("grade").isEmpty() ? new String[]{"服务热情", "车内整洁", "准时到达", "驾驶平稳"}
                    : new String[]{"态度较差", "车内有异味", "绕路", "迟到"};
            List<Map<String, Object>> l = new ArrayList<>();
            for (String s : t) l.add(m("evaluateContent", s, "checked", false));
            return l;
        });
        on("POST api/v1/order/rate/passenger_rate", Api::rate);
        on("GET api/v1/order/appList", r -> page(r, myOrders(r, false)));
        on("GET api/v1/order/cancel", r -> page(r, myOrders(r, true)));
        on("DELETE api/v1/order/delete/*", r -> {
            Order o = order(r, Long.parseLong(r.var));
            if (running(o) && !cancelled(o)) throw new Fail("进行中的订单不能删除");
            orders.remove(o.id);
            return null;
        });

        // wallet, coupons, invoices, notices, feedback
        on("GET api/v1/finance/passenger/account/*", r -> {
            Passenger p = me(r);
            return m("id", p.id, "passengerId", p.id, "presentBalance", p.balance, "passengerName", p.name, "passengerPhone", p.phone, "total", p.balance, "version", p.version);
        });
        on("GET api/v1/finance/passenger/flowing", r -> page(r, newestFirst(filter(flows, f -> (long) f.get("passengerId") == me(r).id
                && (r.s("amountType").isEmpty() || (int) f.get("amountType") == (r.s("amountType").equals("expend") ? 2 : r.s("amountType").equals("income") ? 1 : r.i("amountType")))))));
        on("GET api/v1/resources/passenger/recharge/configure", r -> new Top(m("object", m("one", 50.0, "two", 100.0, "three", 200.0, "four", 500.0))));
        on("POST api/v1/resources/passenger/recharge", r -> {
            me(r);
            if (r.d("fee") <= 0) throw new Fail("请输入充值金额");
            return m("status", "unpaid", "ali_app_url", "out_trade_no=R" + (++seq) + "&total_amount=" + r.d("fee"), "wx_app_id", "", "wx_mch_id", "",
                    "wx_pre_id", "prepayR" + seq, "wx_app_nonce", UUID.randomUUID().toString(), "wx_app_ts", String.valueOf(now() / 1000), "wx_app_pkg", "Sign=WXPay", "wx_app_sign", "");
        });
        on("GET api/v1/sales/coupon", r -> page(r, filter(coupons, c -> (long) c.get("passengerId") == me(r).id && (r.s("serviceType").isEmpty()
                || r.s("serviceType").equals(c.get("serviceType"))))));
        on("GET api/v1/message/notice/passenger/notice", r -> {
            List<Map<String, Object>> l = newestFirst(filter(notices, n -> (long) n.get("passengerId") == me(r).id));
            for (Map<String, Object> n : l) n.put("read", true);
            return page(r, l);
        });
        on("POST api/v1/order/feedback", r -> {
            Order o = order(r, r.l("orderId"));
            if (r.s("content").trim().isEmpty()) throw new Fail("请输入反馈内容");
            feedback.add(m("id", ++seq, "passengerId", me(r).id, "orderId", o.id, "orderNo", o.orderNo, "serviceType", o.type, "content", r.s("content"),
                    "status", 1, "isRead", 0, "created", now() / 1000, "replyContent", null)); // 1 处理中 until answered
            return null;
        });
        on("GET api/v1/order/feedback/appList", r -> page(r, newestFirst(filter(feedback, f -> (long) f.get("passengerId") == me(r).id))));
        on("GET api/v1/order/feedback/appDetail", r -> {
            for (Map<String, Object> f : feedback) if ((long) f.get("id") == r.l("id") && (long) f.get("passengerId") == me(r).id) { f.put("isRead", 1); return f; }
            throw new Fail("反馈不存在");
        });
        on("GET api/v1/order/invoice_orders", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Order o : orders.values())
                if (o.passengerId == me(r).id && o.paid && !o.invoiced && !cancelled(o) && (r.s("serviceType").isEmpty() || r.s("serviceType").equals(o.type)
                        || r.s("serviceType").equals("custom") && o.type.equals("country"))) // the home tile's value of the custom bus
                    l.add(m("id", o.id, "realPay", o.paidFee, "created", o.created / 1000, "orderAddressVos", orderView(o).get("orderAddressVos")));
            return page(r, l);
        });
        on("POST api/v1/finance/order/invoice", r -> {
            double sum = 0;
            List<Order> l = new ArrayList<>();
            for (String id : r.s("orderIds").replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (id.isEmpty()) continue;
                Order o = order(r, Long.parseLong(id));
                if (!o.paid || o.invoiced) throw new Fail("订单" + o.orderNo + "不能开票");
                l.add(o); sum += o.paidFee;
            }
            if (l.isEmpty()) throw new Fail("请选择开票订单");
            if (r.s("invoiceRise").isEmpty() || r.s("email").isEmpty()) throw new Fail("请填写发票抬头和邮箱");
            for (Order o : l) o.invoiced = true;
            invoices.add(m("id", ++seq, "passengerId", me(r).id, "created", now() / 1000, "invoiceFee", r2(sum), "status", 1,
                    "remark", r.s("invoiceRise") + " " + r.s("email") + (r.s("remark").isEmpty() ? "" : " " + r.s("remark"))));
            return null;
        });
        on("GET api/v1/finance/order/invoice/passenger", r -> page(r, newestFirst(filter(invoices, i -> (long) i.get("passengerId") == me(r).id))));

        // profile: avatar storage token, real-name check, promotion application
        on("GET api/v1/system/qny_token", r -> new Top(m("qiniuyun", Storage.token(me(r).id))));
        on("GET api/v1/safe/real/name", r -> m("id", me(r).id, "name", me(r).realName, "phone", me(r).phone, "headPortrait", me(r).avatar,
                "created", now() / 1000, "userType", 1, "authentication", me(r).realName != null));
        on("POST api/v1/safe/real/name", r -> {
            if (r.s("verificationName").trim().isEmpty() || !r.s("verificationId").matches(ID_CARD)) throw new Fail("请填写正确的姓名和身份证号");
            me(r).realName = r.s("verificationName").trim();
            return null;
        });
        on("POST api/v1/resources/promote/apply", r -> {
            if (r.s("realName").trim().isEmpty()) throw new Fail("请填写姓名");
            me(r).promoteApplyStatus = 1; // 审核中
            return null;
        });
        on("GET *", r -> { // IMG_SERVER + key: the files kept by the storage stand-in
            byte[] f = Storage.files.get(r.var);
            if (f == null) throw new Fail("文件不存在");
            return f;
        });

        CarpoolBus.register();
    }

    /** Three routes out of the first listed place, 4 seats each, leaving tomorrow at 8:00, 9:00 and 10:00. */
    static synchronized List<Map<String, Object>> shareRoutes() {
        if (shareRoutes.isEmpty()) {
            long day = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            Places.Place from = Places.all().get(0);
            for (int i = 1; i <= 3; i++) {
                Places.Place to = Places.all().get(i);
                Driver d = drivers().get(i);
                shareRoutes.add(m("id", 700L + i, "driverId", d.id, "driverName", d.name, "driverPhone", d.phone, "startAddress", from.name, "endAddress", to.name,
                        "departTime", day + (7 + i) * 3600L, "seats", 4, "saleSeats", 0, "budgetFee", 20.0 + 5 * i, "status", 1,
                        "startLatitude", from.lat, "startLongitude", from.lng, "endLatitude", to.lat, "endLongitude", to.lng));
            }
        }
        return shareRoutes;
    }

    static Object sendSms(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.remove(phone);
        sms.put(phone, new String[]{code, BackendServer.firstNonBlank(r.s("random"), BackendServer.DEFAULT_KEY)});
        System.out.println("[server] SMS to " + phone + ": 验证码 " + code);
        return null;
    }

    static List<Map<String, Object>> runningList(Req r, String type) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Order o : orders.values())
            if (o.passengerId == me(r).id && running(o) && !cancelled(o) && (type == null || type.equals(o.type)))
                l.add(m("id", o.id, "orderNo", o.orderNo, "status", o.status, "orderType", o.orderType != null ? o.orderType : o.type));
        return l;
    }

    static List<Map<String, Object>> myOrders(Req r, boolean wantCancelled) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Order o : newestFirst(new ArrayList<>(orders.values()))) if (o.passengerId == me(r).id && cancelled(o) == wantCancelled) l.add(orderView(o));
        return l;
    }

    /** A friend signs up through a promoter's link (the H5 page's part; for tests). Promoters earn 5% of their friends' paid fees. */
    public static synchronized void promoted(String promoterPhone, String friendPhone) {
        passenger(friendPhone);
        promoted.computeIfAbsent(promoterPhone, k -> new ArrayList<>()).add(friendPhone);
    }

    /** The SMS code last sent to a phone (for tests). */
    public static synchronized String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    /** The image captcha code last drawn for a key (for tests). */
    public static synchronized String captchaCode(String random) {
        return captcha.get(random);
    }
}
