/*
 * Stand-in for the maker's crash server, on loopback. POST .../report takes the crash form that
 * com.snail.util.JavaExceptionHandler sends, keeps it and answers a new crash id; POST .../upload takes the
 * multipart upload of the crash file with that id and keeps the file under it. Other paths answer 404.
 * A test reads what it kept.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashServer extends LoopbackServer {
    /** The crash forms by their id, in order. */
    public final Map<String, Map<String, String>> reports = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** The uploaded crash files by crash id. */
    public final Map<String, Part> files = Collections.synchronizedMap(new LinkedHashMap<String, Part>());

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = body(x);
        if (path.endsWith("/report")) {
            String id = "crash-" + (reports.size() + 1);
            reports.put(id, form(body));
            kept("crash report " + id + " " + reports.get(id));
            answer(x, 200, id);
        } else if (path.endsWith("/upload")) {
            Map<String, Part> parts = parts(x, body);
            String id = decode(parts.get("id").text());
            if (!reports.containsKey(id)) {
                answer(x, 404, "no crash " + id);
                return;
            }
            files.put(id, parts.get("file"));
            kept("crash file " + id + " " + parts.get("file").fileName + " (" + parts.get("file").data.length + " bytes)");
            answer(x, 200, "ok");
        } else {
            answer(x, 404, "not found");
        }
    }
}
