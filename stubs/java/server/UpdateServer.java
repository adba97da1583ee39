/*
 * Stand-in for the maker's update server, on loopback: GET .../update/<name> serves the file <name> of its folder
 * (the version JSON that com.snail.statistic.update.VersionUtil reads, the APK it downloads), from the offset of a
 * "Range: bytes=N-" header when one is sent (206), unless ranges is off (then always the whole file, 200, as servers
 * without range support answer). A run serves examples/update; a test gives it a folder of its own.
 * It keeps each request ("<name> <range>") for the tests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServer extends LoopbackServer {
    public File root = new File("examples/update");
    public boolean ranges = true;
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange x) throws IOException {
        File file = new File(root, x.getRequestURI().getPath().replaceFirst(".*/update/", ""));
        String range = x.getRequestHeaders().getFirst("Range");
        requests.add(file.getName() + " " + range);
        if (!file.isFile()) {
            answer(x, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        try {
            if (ranges && range != null && range.startsWith("bytes=")) {
                // Only the start of a range is read and the rest of the file is always sent; an
                // HTTP server with range support stops at the end the range names.
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                answer(x, 206, Arrays.copyOfRange(data, from, data.length));
            } else {
                answer(x, 200, data);
            }
        } catch (IOException e) {
            // the app read the length only and hung up
        }
    }
}
