package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend service (test scope): an HTTP server on a free loopback port, answering the
 * endpoints the app calls from the data in {@link Store}, seeded afresh on each start.
 */
public class BackendServer {
    private final HttpServer server;
    private volatile Store store;
    private volatile AccountHandler account;
    private volatile ClassHandler classes;
    private volatile CourseHandler course;
    private final java.util.concurrent.ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reset();
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ios/";
    }

    /** Seeds the data anew, as at start. */
    public synchronized void reset() {
        store = new Store();
        account = new AccountHandler(store);
        classes = new ClassHandler(store);
        course = new CourseHandler(store);
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        Res res;
        try {
            Req r = new Req(ex);
            r.base = baseUrl();
            if (r.seg.length == 0 || r.seg[0].isEmpty()) res = Res.error(404, "未知地址");
            else if (r.seg[0].equals("static") || r.seg[0].equals("views")) res = page(r);
            else if (r.seg[0].equals("files") || r.seg[0].equals("qiniu") && r.method.equals("GET")) res = file(r, ex);
            else synchronized (store) {
                res = account.handle(r);
                if (res == null) res = classes.handle(r);
                if (res == null) res = course.handle(r);
                if (res == null) res = Res.error(404, "未知地址");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, "服务器错误");
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(res.code, head ? -1 : res.body.length == 0 ? -1 : res.body.length);
        if (!head && res.body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        ex.close();
    }

    /** A plain page for each web page the app opens on the host. */
    private Res page(Req r) {
        String name = r.seg[r.seg.length - 1];
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1><p>/" + r.path + "</p></body></html>";
        return Res.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    /** Generated course files and uploads, with byte ranges for resumed downloads. */
    private Res file(Req r, HttpExchange ex) {
        byte[] data;
        synchronized (store) {
            data = store.files.get(r.path.startsWith("files/") ? r.path.substring(6) : r.path);
        }
        if (data == null) return Res.error(404, "文件不存在");
        String n = r.path.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            int from = Integer.parseInt(p[0].trim());
            int to = p.length > 1 && !p[1].trim().isEmpty() ? Math.min(Integer.parseInt(p[1].trim()), data.length - 1) : data.length - 1;
            if (from >= data.length) return Res.bytes(new byte[0], type).status(416);
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            Res res = Res.bytes(part, type).status(206);
            res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            res.headers.put("Accept-Ranges", "bytes");
            return res;
        }
        Res res = Res.bytes(data, type);
        res.headers.put("Accept-Ranges", "bytes");
        return res;
    }

    /** One request: normalised path (no doubled slashes, without the leading "ios/"), query, form or JSON body. */
    static class Req {
        final String method, path;
        final String[] seg;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new HashMap<>();
        JsonElement json;
        String base;

        Req(HttpExchange ex) throws java.io.IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (p.startsWith("/")) p = p.substring(1);
            if (p.startsWith("ios/")) p = p.substring(4); else if (p.equals("ios")) p = "";
            if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = decode(p);
            String[] raw = p.split("/");
            seg = new String[raw.length];
            for (int k = 0; k < raw.length; k++) seg[k] = decode(raw[k]);
            parse(ex.getRequestURI().getRawQuery(), query);
            for (String h : ex.getRequestHeaders().keySet()) headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toByteArray();
            }
            contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
            String text = new String(body, StandardCharsets.UTF_8);
            if (contentType.startsWith("application/x-www-form-urlencoded")) parse(text, form);
            else if (contentType.startsWith("multipart/form-data")) multipart(text, contentType.substring(contentType.indexOf("boundary=") + 9));
            if (form.isEmpty() && !text.trim().isEmpty() && (text.trim().startsWith("{") || text.trim().startsWith("["))) {
                try {
                    json = JsonParser.parseString(text);
                } catch (Exception ignored) {
                }
            }
        }

        private void multipart(String text, String boundary) {
            for (String part : text.split("--" + boundary.replace("\"", ""))) {
                int h = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (h < 0 || n < 0 || n > h) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                form.put(name, value);
            }
        }

        private static void parse(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int e = kv.indexOf('=');
                if (e < 0) into.put(decode(kv), "");
                else into.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** A parameter from the query, the form or the JSON object body. */
        String p(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name) && !json.getAsJsonObject().get(name).isJsonNull()) {
                JsonElement e = json.getAsJsonObject().get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        int pi(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return -1;
            }
        }

        boolean is(int k, String value) {
            return seg.length > k && seg[k].equals(value);
        }

        int segInt(int k) {
            try {
                return Integer.parseInt(seg[k]);
            } catch (Exception e) {
                return -1;
            }
        }

        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /** One answer: status, content type, body. */
    static class Res {
        private static final Gson GSON = new Gson();
        int code = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        static Res json(Object o) {
            Res r = new Res();
            r.type = "application/json;charset=UTF-8";
            r.body = (o instanceof JsonElement ? o.toString() : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res text(String s) {
            return bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        }

        static Res bytes(byte[] b, String type) {
            Res r = new Res();
            r.type = type;
            r.body = b;
            return r;
        }

        /** An error status whose body carries "message", which the app shows. */
        static Res error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return json(o).status(code);
        }

        Res status(int code) {
            this.code = code;
            return this;
        }
    }
}
