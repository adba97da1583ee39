/*
 * Stand-in for the voice SDK's web server ("/respApi/..."), on loopback: HTTP on the app's ServerConfig.port and
 * HTTPS on ServerConfig.securePort, with the build's certificate (target/localhost.p12, which the tests and the start
 * trust). It serves the audio profiles (loadConfig), makes room tokens naming the voice stand-in's channel for the room
 * (createToken), keeps nicknames (modifyUserInfo, getUserInfo) and names rooms (getRoomInfo).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.taldelor.set.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWebServer implements HttpHandler {
    /** the audio profiles every device gets: the plain one and, preferred, the voice-call one */
    private static final String PROFILES = "[{\"priority\":1,\"mic\":1,\"audioType\":0,\"streamType\":3},"
            + "{\"priority\":2,\"mic\":7,\"audioType\":3,\"streamType\":0}]";

    private static VoiceWebServer instance;

    private HttpServer http;
    private HttpsServer https;
    private final Map<String, String> nicknames = new ConcurrentHashMap<String, String>();
    /** every request answered, as "method k=v&..." */
    public final List<String> requests = new ArrayList<String>();

    public static synchronized VoiceWebServer get() throws Exception {
        if (instance == null) {
            instance = new VoiceWebServer();
            instance.start();
        }
        return instance;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    private void start() throws Exception {
        http = HttpServer.create();
        bind(http, ServerConfig.port);
        https = HttpsServer.create();
        bind(https, ServerConfig.securePort);
        https.setHttpsConfigurator(LoopbackServer.loopbackTls());
        http.createContext("/respApi/", this);
        https.createContext("/respApi/", this);
        http.start();
        https.start();
    }

    /** The port the settings name, or another one when a second run holds it. */
    private static void bind(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !form.containsKey(pair.substring(0, eq))) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String method = form.get("method");
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), method, form);
        } catch (JSONException | RuntimeException e) {
            answer = VoiceServer.json("status", 500);
        }
        synchronized (requests) {
            requests.add(method + " " + body);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String path, String method, Map<String, String> form) throws JSONException, IOException {
        if (path.equals("/respApi/app") && "loadConfig".equals(method)) {
            return VoiceServer.json("status", 200, "configs", new JSONArray(PROFILES));
        }
        if (!path.equals("/respApi/user")) {
            return VoiceServer.json("status", 500);
        }
        if ("createToken".equals(method)) {
            if (form.get("appKey") == null || form.get("appKey").isEmpty()) {
                return VoiceServer.json("status", 2001);
            }
            int roomId = Integer.parseInt(form.get("roomId"));
            VoiceServer voice = VoiceServer.get();
            Integer channel = roomId > 0 ? voice.openRoom(roomId) : null;
            if (channel == null) {
                return VoiceServer.json("status", 1003);
            }
            return VoiceServer.json("status", 200, "token", VoiceServer.json("roomId", roomId, "ip", "127.0.0.1",
                    "port", voice.tcpPort(), "udpPort", voice.udpPort(), "channelId", channel));
        }
        if ("modifyUserInfo".equals(method)) {
            nicknames.put(form.get("userGameName"), form.get("nickname"));
            return VoiceServer.json("status", 200);
        }
        if ("getUserInfo".equals(method)) {
            JSONArray ids = new JSONArray(form.get("userList"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String nickname = nicknames.get(ids.getString(i));
                if (nickname != null) {
                    list.put(VoiceServer.json("userGameName", ids.getString(i), "nickname", nickname));
                }
            }
            return VoiceServer.json("status", 200, "userinfoList", list);
        }
        if ("getRoomInfo".equals(method)) {
            int roomId = Integer.parseInt(form.get("roomId"));
            if (!VoiceServer.get().hasRoom(roomId)) {
                return VoiceServer.json("status", 1003);
            }
            return VoiceServer.json("status", 200, "room", VoiceServer.json("roomName", "Room " + roomId));
        }
        return VoiceServer.json("status", 500);
    }
}
