// Stand-in for the app's backend server, which cannot be had here.
// Plain JDK HttpServer on 127.0.0.1 at a free port. Every answer is HTTP 200 with
// {"code":200,"msg":"success","data":...}, or another code and a message for a refusal.
// Endpoints live in *Api classes, each registering its handlers with on(path, handler).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    public interface Handler {
        Object handle(Request r) throws Refusal;
    }

    /** Serialises data: field names as they are, nulls omitted. */
    public static final Gson GSON = new Gson();

    public final Store store = new Store();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Binds 127.0.0.1 at a free port, registers every endpoint, starts, and returns. */
    public static StandInServer start() {
        StandInServer s = new StandInServer();
        UserApi.register(s);
        MyApi.register(s);
        ChatApi.register(s);
        MoneyApi.register(s);
        PubApi.register(s);
        OrderApi.register(s);
        FindCarApi.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind", e);
        }
        s.http.createContext("/api/", s::serve);
        s.http.createContext("/api/file/", ex -> MyApi.serveFile(s, ex));
        s.http.start();
        System.out.println("[stand-in server] listening at " + s.baseUrl());
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    /** Registers (or replaces) the handler of a path under /api/, e.g. "user/center". */
    public StandInServer on(String path, Handler h) {
        handlers.put(path, h);
        return this;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the handler of a path as an HTTP request would, returning data or throwing the refusal. */
    public Object call(Request r) throws Refusal {
        Handler h = handlers.get(r.path);
        if (h == null) throw new Refusal(404, "no such api: " + r.path);
        synchronized (store) {
            return h.handle(r);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String msg = "success";
        Object data = null;
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        try {
            Request r = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            System.out.println("[stand-in server] " + r);
            data = call(r);
        } catch (Refusal e) {
            code = e.code;
            msg = e.msg;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            msg = "服务器错误: " + e;
        }
        byte[] out = envelope(code, msg, data).getBytes(StandardCharsets.UTF_8);
        if (code != 200) System.out.println("[stand-in server]   " + path + " -> " + code + " " + msg);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {"code":..,"msg":..,"data":..} with data null written out; nulls inside data are omitted. */
    static String envelope(int code, String msg, Object data) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);
        w.setSerializeNulls(true);
        w.beginObject().name("code").value(code).name("msg").value(msg).name("data");
        if (data == null) w.nullValue();
        else GSON.toJson(GSON.toJsonTree(data), w);
        w.endObject();
        w.flush();
        return sw.toString();
    }
}
