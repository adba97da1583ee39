/*
 * Stand-in for the maker's statistics and report server, on loopback. It keeps, each under the id it answers:
 * POST .../stat the game-event statistics of com.snail.statistic.log.SnailLog (only when v_key, the upper-case
 * MD5 of (game_id + server_id + act_id) + acount, is right; else 400), POST .../net the network-state reports,
 * POST .../lag the lag ("kartun") reports, POST .../upload the multipart folder uploads (id + zip).
 * Other paths answer 404. A test reads what it kept.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportServer extends LoopbackServer {
    public final Map<String, Map<String, String>> events = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    public final Map<String, Map<String, String>> netReports = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    public final Map<String, Map<String, String>> lagReports = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** The uploaded zips by the id the game gave. */
    public final Map<String, Part> uploads = Collections.synchronizedMap(new LinkedHashMap<String, Part>());

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = body(x);
        if (path.endsWith("/upload")) {
            Map<String, Part> parts = parts(x, body);
            String id = decode(parts.get("id").text());
            uploads.put(id, parts.get("file"));
            kept("upload " + id + " " + parts.get("file").fileName + " (" + parts.get("file").data.length + " bytes)");
            answer(x, 200, "upload " + id + " " + parts.get("file").data.length);
            return;
        }
        Map<String, String> form = form(body);
        if (path.endsWith("/stat")) {
            if (!form.get("v_key").equals(key(form))) {
                answer(x, 400, "bad v_key");
                return;
            }
            keep(x, "event", events, form);
        } else if (path.endsWith("/net")) {
            keep(x, "net", netReports, form);
        } else if (path.endsWith("/lag")) {
            keep(x, "lag", lagReports, form);
        } else {
            answer(x, 404, "not found");
        }
    }

    private static void keep(HttpExchange x, String kind, Map<String, Map<String, String>> into, Map<String, String> form)
            throws IOException {
        String id = kind + "-" + (into.size() + 1);
        into.put(id, form);
        kept(id + " " + form);
        answer(x, 200, id);
    }

    private static String key(Map<String, String> form) {
        try {
            long sum = Long.parseLong(form.get("game_id")) + Long.parseLong(form.get("server_id")) + Long.parseLong(form.get("act_id"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sum + form.get("acount")).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            return null;
        }
    }
}
