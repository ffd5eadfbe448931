package fnserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the SDK server's video mini-game endpoint (/gameVideo/info) and the file host behind
 * its image and video URLs. The games per zone come from game_video.json beside this file; its file
 * names become URLs of /static/NAME on a small file server of its own on 127.0.0.1.
 */
public class GameVideoRoutes {
    static final File DIR = new File("stubs/fnserver");
    private static HttpServer files;

    static void register() {
        SdkServer.ROUTES.put("/gameVideo/info", GameVideoRoutes::info);
    }

    private static JSONObject info(java.util.Map<String, String> params) throws Exception {
        JSONObject zones = new JSONObject(new String(Files.readAllBytes(new File(DIR, "game_video.json").toPath()), StandardCharsets.UTF_8));
        JSONObject zone = zones.optJSONObject(String.valueOf(params.get("zone_id")));
        if (zone == null) {
            return SdkServer.ok(new JSONObject().put("is_show", false).put("activity_bg", "").put("video_list", new JSONArray()));
        }
        String base = "http://127.0.0.1:" + startFiles() + "/static/";
        zone.put("activity_bg", base + zone.getString("activity_bg"));
        JSONArray games = zone.getJSONArray("video_list");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            for (String key : new String[]{"video", "theme_img", "start_img"}) {
                if (!game.getString(key).isEmpty()) {
                    game.put(key, base + game.getString(key));
                }
            }
            JSONArray icons = game.getJSONArray("gift_icon");
            for (int j = 0; j < icons.length(); j++) {
                icons.put(j, base + icons.getString(j));
            }
        }
        return SdkServer.ok(zone);
    }

    /** Starts the file server once and returns its port. */
    static synchronized int startFiles() throws IOException {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.createContext("/static/", exchange -> {
                File f = new File(DIR, "static/" + new File(exchange.getRequestURI().getPath()).getName());
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            files.start();
        }
        return files.getAddress().getPort();
    }
}
