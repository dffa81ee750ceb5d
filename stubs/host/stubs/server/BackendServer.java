// Stands in for the app's backend (Config.HOST / H5_HOST / IMG_SERVER): an HTTP server on 127.0.0.1 that reads the
// app's encrypted parameters, keeps its state in memory and answers in the EmResult/EmResult2 envelope (Api.java holds
// the endpoints), its images and H5 pages. Control calls for tests: POST /stub/driver (orderId, status), POST /stub/balance
// (phone, amount) and POST /stub/version (versionCode, versionName, description, url: publishes a release).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** The private half of the key pair whose public half is Config.getPublicKey() (PKCS#8, Base64). */
    public static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAK5sAEOS8Tm+cOB481ixephGRbodEwiqrNOk7eBTIDHLThnyFEBc+WXhGJzsERSc"
            + "jEn12UuddXTXAnm2ScWm3U4xjlmdh79hlFdsTcskug7uSi3DITCo1roiTGsNoZqEolCF8G5ELV7Japd9DQnqMdUxTuK/d8JYrmOl8b2cJBt9AgMB"
            + "AAECgYBGWtQEbcoVk6auNLtbpEMiFv5bIw0has7Jk/ZLjNwomawINShMCfSjTpeB/IqrOLYxwxQCNyJAndWmyIubSUJsdGGdKFgMqBARkaSTPaot"
            + "X/9rCUrT1Ngze7johPBBdNf60DyGrQXY+6aAmwmq2iPzIZooJHaW2B5kqtrDu3fcoQJBANulVVJK1g+hm5uGFkVJtSgfDk0a3hZ0pxwgSVXgw/f1"
            + "nwrC5yeFAmJL7PhaeZtTXRVKp4ga+zCIyy+Y75vfnPkCQQDLSnj/bbWxY1CzwV/OGahvxMVfU4/dqFRan7gaqNPJ38LSxvbIteY4+F9fuwTePpda"
            + "0zP56NYpDgu66Ab9aielAkEAmjEDp4R/p3OE4HYN9lAbC3JZwMkmtU7o7TbBJLdn+w8DujM+wKCAHu88CNDC48Zu5v6Eg2ilg9nUAbL0KlGdSQJA"
            + "JEe2MF+z/WRsEqiAIJgTp17GmqyfED/qTgITKS7YHT8B1fwMLuXHoIMzAjKuO7uP53Wp4P/cuJb5IPInzTIUwQJBAJCWm2xCYvYD93Kcwz6FpBUk"
            + "SrG38eno2q5LPqI9aqX9XsbNNcWCo5u1Tgri7V+iOtv4Jh975BRlCpkh9MLHia8=";
    static final String DEFAULT_KEY = "aaaaaaaaaaaaaaaa";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer server;
    private static String base;
    private static PrivateKey privateKey;

    /** One request: method, path (no leading slash), decrypted parameters, the caller (by token) and the path variable. */
    public static class Req {
        public String method, path, var, token, type;
        public Map<String, String> p = new HashMap<>();
        public Api.Passenger me;
        public Map<String, String> headers = new HashMap<>();

        public String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        public long l(String k) { try { return (long) Double.parseDouble(s(k)); } catch (Exception e) { return 0; } }
        public int i(String k) { return (int) l(k); }
        public double d(String k) { try { return Double.parseDouble(s(k)); } catch (Exception e) { return 0; } }
    }

    /** A failure answer: the envelope's code and message. */
    public static class Fail extends RuntimeException {
        final int code;
        public Fail(int code, String msg) { super(msg); this.code = code; }
        public Fail(String msg) { this(Api.FAIL, msg); }
    }

    /** A page answered as HTML rather than in the envelope. */
    public static class Html {
        final String text;
        public Html(String text) { this.text = text; }
    }

    public interface H { Object on(Req r) throws Exception; }

    private static final List<Object[]> routes = new ArrayList<>(); // {method, Pattern, H}

    /** Registers "GET api/v1/x/{id}" style routes ("*" also matches one segment). */
    static void on(String route, H h) {
        String[] mp = route.split(" ", 2);
        String re = mp[1].replaceAll("\\{[^}]*}|\\*", "([^/]+)");
        routes.add(new Object[]{mp[0], Pattern.compile(re), h});
    }

    /** Starts the server once (port -Dstub.port, default a free one) and returns its base URL, e.g. http://127.0.0.1:PORT/. */
    public static synchronized String start() throws Exception {
        if (server != null) return base;
        System.setProperty("java.awt.headless", "true");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        if (routes.isEmpty()) Api.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("[server] backend on " + base);
        return base;
    }

    public static String baseUrl() {
        return base;
    }

    private static void handle(HttpExchange x) {
        byte[] out;
        String ctype = "application/json;charset=UTF-8";
        Req r = new Req();
        try {
            r.method = x.getRequestMethod();
            r.path = x.getRequestURI().getPath().replaceFirst("^/+", "");
            for (Map.Entry<String, List<String>> e : x.getRequestHeaders().entrySet()) {
                r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            r.type = r.headers.get("type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            x.getRequestBody().transferTo(body);
            Map<String, String> raw = new LinkedHashMap<>();
            parse(x.getRequestURI().getRawQuery(), raw);
            String ct = r.headers.getOrDefault("content-type", "");
            if (ct.contains("x-www-form-urlencoded")) parse(body.toString(StandardCharsets.UTF_8), raw);
            r.token = firstNonBlank(r.headers.get(Api.TOKEN_HEADER), r.headers.get("authorization"), raw.get("token"));
            if (r.token != null) r.token = r.token.replaceFirst("^Bearer ", "");
            r.me = Api.byToken(r.token);
            for (Map.Entry<String, String> e : raw.entrySet()) r.p.put(e.getKey(), decrypt(e.getValue(), r));
            if (r.me != null && !r.s("appKey").isEmpty()) r.me.appKey = r.s("appKey");
            Object result = null;
            boolean found = false;
            for (Object[] rt : routes) {
                Matcher m = ((Pattern) rt[1]).matcher(r.path);
                if (rt[0].equals(r.method) && m.matches()) {
                    r.var = m.groupCount() > 0 ? m.group(1) : null;
                    found = true;
                    synchronized (Api.class) {
                        result = ((H) rt[2]).on(r);
                    }
                    break;
                }
            }
            if (!found) throw new Fail(Api.FAIL, "接口不存在: " + r.method + " /" + r.path);
            if (result instanceof byte[]) {
                out = (byte[]) result;
                ctype = "image/png";
            } else if (result instanceof Html) {
                out = ((Html) result).text.getBytes(StandardCharsets.UTF_8);
                ctype = "text/html;charset=UTF-8";
            } else {
                out = GSON.toJson(envelope(Api.OK, "成功", result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Throwable t) {
            Throwable c = t.getCause() != null && !(t instanceof Fail) ? t.getCause() : t;
            int code = c instanceof Fail ? ((Fail) c).code : Api.FAIL;
            if (!(c instanceof Fail)) c.printStackTrace();
            out = GSON.toJson(envelope(code, String.valueOf(c.getMessage()), null)).getBytes(StandardCharsets.UTF_8);
        }
        String log = "[server] " + r.method + " /" + r.path + " " + r.p + " -> " + (ctype.startsWith("app") ? new String(out, StandardCharsets.UTF_8) : ctype);
        System.out.println(log.length() > 400 ? log.substring(0, 400) + "..." : log);
        try {
            x.getResponseHeaders().set("Content-Type", ctype);
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
        } catch (Exception ignored) {
        }
        x.close();
    }

    /** The envelope: code, message, data and total; a Page puts its rows in data and its count in total, a Top puts its fields at the top. */
    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put(Api.MSG_KEY, msg);
        if (data instanceof Api.Page) {
            e.put("data", ((Api.Page) data).rows);
            e.put("total", ((Api.Page) data).total);
        } else if (data instanceof Api.Top) {
            e.putAll(((Api.Top) data).fields);
        } else {
            e.put("data", data);
        }
        return e;
    }

    private static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** RSA for "type: rsa" requests, else AES with the caller's key, the default key, then every key the server has learnt. */
    static String decrypt(String v, Req r) {
        if (v.isEmpty() || !v.matches("[A-Za-z0-9+/]+=*")) return v;
        try {
            byte[] b = Base64.getDecoder().decode(v);
            if ("rsa".equals(r.type)) {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, privateKey);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                for (int i = 0; i < b.length; i += 128) o.write(c.doFinal(b, i, Math.min(128, b.length - i))); // blocks of the 1024-bit key
                return o.toString(StandardCharsets.UTF_8);
            }
            if (b.length == 0 || b.length % 16 != 0) return v;
            for (String key : Api.keys(r.me)) {
                try {
                    return aes(Cipher.DECRYPT_MODE, key, b);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return v;
    }

    static String aes(int mode, String key, byte[] b) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] o = c.doFinal(b);
        String s = new String(o, StandardCharsets.UTF_8);
        if (s.indexOf('\uFFFD') >= 0) throw new IllegalArgumentException("wrong key");
        return s;
    }

    static String firstNonBlank(String... v) {
        for (String s : v) if (s != null && !s.isEmpty()) return s;
        return null;
    }
}
