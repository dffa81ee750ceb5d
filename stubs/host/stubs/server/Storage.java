// Stands in for the cloud storage that takes the avatar upload at the host the app names (http://up-z2.qiniu.com): an
// HTTP server on 127.0.0.1 that the JVM's proxy setting (http.proxyHost/http.proxyPort, set by the start command and the
// tests) sends that host's requests to. It checks the upload token that the backend handed out, keeps the file under its
// key and answers {key, hash}; the backend serves the kept files at IMG_SERVER + key.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Storage {

    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Map<String, Long> tokens = new ConcurrentHashMap<>(); // upload token -> passenger
    private static HttpServer server;

    /** An upload token for the passenger (the backend's qny_token). */
    static String token(long passengerId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, passengerId);
        return t;
    }

    /** Starts the storage stand-in once and returns its port. */
    public static synchronized int start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Storage::handle);
            server.start();
            System.out.println("[storage] on 127.0.0.1:" + server.getAddress().getPort());
        }
        return server.getAddress().getPort();
    }

    /** A multipart form upload: the parts "token", "file" (its file name is the key unless a "key" part names one). */
    private static void handle(HttpExchange x) {
        int code = 200;
        String out;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            x.getRequestBody().transferTo(body);
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
            if (!"POST".equals(x.getRequestMethod()) || !b.find()) throw new IllegalArgumentException("not a form upload");
            String token = null, key = null;
            byte[] file = null;
            byte[] all = body.toByteArray(), sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            for (int from = indexOf(all, sep, 0); from >= 0; ) {
                int next = indexOf(all, sep, from + sep.length), head = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(all, from, head - from, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(all, head + 4, next - 2); // the part ends with CRLF before the next boundary
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String n = name.find() ? name.group(1) : "";
                if (n.equals("token")) token = new String(content, StandardCharsets.UTF_8);
                if (n.equals("key")) key = new String(content, StandardCharsets.UTF_8);
                if (n.equals("file")) { file = content; if (key == null && fn.find()) key = fn.group(1); }
                from = next;
            }
            if (token == null || !tokens.containsKey(token)) { code = 401; throw new IllegalArgumentException("bad token"); }
            if (file == null || key == null || key.isEmpty()) { code = 400; throw new IllegalArgumentException("file or key missing"); }
            files.put(key, file);
            String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
            out = BackendServer.GSON.toJson(Api.m("key", key, "hash", hash));
        } catch (Exception e) {
            code = code == 200 ? 400 : code;
            out = BackendServer.GSON.toJson(Api.m("error", e.getMessage()));
        }
        System.out.println("[storage] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code + " " + out);
        try {
            byte[] o = out.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(code, o.length);
            x.getResponseBody().write(o);
        } catch (Exception ignored) {
        }
        x.close();
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i + p.length <= a.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
