package fnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the SDK's own server (account settings, analytics and the other endpoints the SDK
 * calls), which is not here. It runs on this machine at the port of the FN_SERVER_URL manifest
 * setting, takes form POSTs and answers {"ret", "msg", "data"} computed from the request and what
 * it has stored in memory. Each endpoint is a Route registered in ROUTES.
 */
public class SdkServer {
    public interface Route {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

    /** Settings the server hands out with the account query. */
    public static boolean needRealName = true;
    public static int fcmSwitch = 1;
    public static String csGhId = "gh_cs0000000001";
    public static String forumGhId = "gh_forum000001";
    public static String qqGroupUrl = "https://qqgroup.example/boomegg";

    /** The analytics events received, oldest first. */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;

    static {
        ROUTES.put("/account/query", SdkServer::accountQuery);
        ROUTES.put("/event/report", params -> {
            events.add(params);
            return ok(new JSONObject());
        });
        RealNameRoutes.register();
        LoginPayRoutes.register();
        GameVideoRoutes.register();
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.out.println("SdkServer stand-in listening on 127.0.0.1:" + port);
    }

    public static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "ok").put("data", data);
    }

    public static JSONObject fail(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg).put("data", new JSONObject());
    }

    private static JSONObject accountQuery(Map<String, String> params) throws Exception {
        JSONObject data = fcmState(params);
        data.put("cs_gh_id", csGhId).put("forum_gh_id", forumGhId).put("qq_group_url", qqGroupUrl);
        return ok(data);
    }

    /** The real-name keys for the device that asks. */
    static JSONObject fcmState(Map<String, String> params) throws Exception {
        Integer age = RealNameRoutes.ages.get(String.valueOf(params.get("guid")));
        if (age != null) {
            return RealNameRoutes.state(age);
        }
        return new JSONObject().put("need_real_name", needRealName).put("is_real_named", false)
                .put("can_login", true).put("fcm_switch", fcmSwitch).put("remain_time", -1);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(parseQuery(exchange.getRequestURI().getRawQuery()));
        params.putAll(parseQuery(readAll(exchange.getRequestBody())));
        Route route = ROUTES.get(exchange.getRequestURI().getPath());
        byte[] body;
        int status = 200;
        try {
            body = route == null ? "{\"ret\":404,\"msg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8)
                    : route.answer(params).toString().getBytes(StandardCharsets.UTF_8);
            if (route == null) {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
