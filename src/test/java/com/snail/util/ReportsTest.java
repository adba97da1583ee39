package com.snail.util;

import static com.zenmeren.arkadia.Servers.CRASH;
import static com.zenmeren.arkadia.Servers.REPORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.snail.SnailApp;
import com.snail.statistic.code.Codecs;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's statistics, network and lag reports, folder upload, and the SDK's log journal. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private GameHost host;
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void boot() {
        host = GameHost.boot();
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void eventsReachTheCollectorSignedAndNoneBeforeInit() {
        // The server keeps events from earlier tests, so only the ones added after this count are
        // checked.
        int kept = Servers.report.events.size();
        MainActivity.collectLogin(true, 3); // before dataCollectionInit: nowhere to send it
        // Lets a queued send run, so the pre-init login would already have arrived if it were
        // sent.
        host.settle();
        MainActivity.dataCollectionInit(100, 2, "10.0.0.9", "player1", "Hero", "7001", REPORT + "stat", "1280*720");
        MainActivity.collectLogin(true, 3);
        MainActivity.collectCreateRole(5);
        MainActivity.collectActivation();
        MainActivity.collectLoadResource(false);
        MainActivity.collectLoginAgain(true);
        MainActivity.collectStart();
        MainActivity.changeScene("scene-7");
        MainActivity.collectOffLine(60, 30);
        MainActivity.collectLogout(90, 40);
        MainActivity.collectCustomEvent(1001, 120, "boss|killed");

        // Nine collect calls follow init; changeScene is not an event. If the pre-init login had
        // been sent, it would be among these nine and push one out.
        host.until(() -> Servers.report.events.size() == kept + 9);
        host.settle();
        Map<String, Map<String, String>> byAct = new TreeMap<String, Map<String, String>>();
        // Arrival order is not fixed, so events are keyed by act_id:act_result. The TreeMap sorts
        // these as strings, which is why "10" comes before "2".
        new ArrayList<Map<String, String>>(Servers.report.events.values()).subList(kept, kept + 9)
                .forEach(e -> byAct.put(e.get("act_id") + ":" + e.get("act_result"), e));
        // Only collectLoadResource(false) yields result 0, at act 31.
        assertEquals("[1001:1, 10:1, 20:1, 2:1, 30:1, 31:0, 32:1, 33:1, 3:1]", byAct.keySet().toString());
        Map<String, String> login = byAct.get("2:1");
        // act_time is collectLogin's 3. The client IP and type match none of the arguments.
        // start_id is the life-cycle id.
        assertEquals("100 2 3 player1 Hero 192.168.1.5 19 10.0.0.9 " + SnailApp.getLifeCycleID(),
                String.join(" ", login.get("game_id"), login.get("server_id"), login.get("act_time"), login.get("acount"),
                        login.get("role_name"), login.get("c_ip"), login.get("c_type"), login.get("server_ip"), login.get("start_id")));
        // extend_data ends with resolution, app version and channel id, with a trailing "|".
        assertTrue(login.get("extend_data"), login.get("extend_data").endsWith("|1280*720|1.0.0|7001|"));
        // Act 20 also appends the current scene and its second argument, 30.
        assertTrue(byAct.get("20:1").get("extend_data").endsWith("|1.0.0|7001|scene-7:30|"));
        // Custom content goes out as given, with its own "|" intact.
        assertEquals("boss|killed", byAct.get("1001:1").get("extend_data"));
    }

    @Test
    public void namesAndEventContentWithFormCharactersArriveWhole() {
        // The space, "&" and "=" must be encoded, or the form would split these values into other
        // fields.
        MainActivity.dataCollectionInit(100, 2, "10.0.0.9", "tom jones", "Tom & Jerry", "7001", REPORT + "stat", "1280*720");
        MainActivity.collectCustomEvent(1002, 120, "boss=dragon&hp=0");
        host.until(() -> Servers.report.events.values().stream().anyMatch(e -> "1002".equals(e.get("act_id"))));
        Map<String, String> event = Servers.report.events.values().stream().filter(e -> "1002".equals(e.get("act_id"))).findFirst().get();
        assertEquals("tom jones|Tom & Jerry|boss=dragon&hp=0", event.get("acount") + "|" + event.get("role_name") + "|" + event.get("extend_data"));
    }

    @Test
    public void networkAndLagReportsAnswerTheGame() {
        MainActivity.initExceptionCatcher(CRASH + "report", CRASH + "upload", CRASH + "native", "101", "Arkadia",
                "arkadia_global", "Hero", "player1", false, "7001");
        MainActivity.changeScene("scene-7");
        MainActivity.upNetWorkState(REPORT + "net", "ping:35", "arkadia_global", "1.0.0", "2", "101");
        // The success callback's JSON carries the server's report id; this takes out net-N.
        String id = host.await("OnupNetWorkStateSuccessCallback").replaceAll(".*\"(net-\\d+)\".*", "$1");
        Map<String, String> net = Servers.report.netReports.get(id);
        // gameId and the channels come from initExceptionCatcher, the rest from upNetWorkState's
        // arguments and the current scene.
        assertEquals("101 arkadia_global 7001 1.0.0 2 scene-7 ping:35 " + SnailApp.getLifeCycleID(),
                String.join(" ", net.get("gameId"), net.get("channel"), net.get("channelId"), net.get("version"),
                        net.get("type"), net.get("sceneid"), net.get("parmess"), net.get("lifespan")));

        // Only the URL is given; every other field comes from initExceptionCatcher.
        MainActivity.sendkartunToServer(REPORT + "lag");
        id = host.await("OnsendkartunToServerSuccessCallback").replaceAll(".*\"(lag-\\d+)\".*", "$1");
        Map<String, String> lag = Servers.report.lagReports.get(id);
        assertEquals("101 arkadia_global 7001 1.0.0 " + SnailApp.getLifeCycleID(), String.join(" ", lag.get("gameId"),
                lag.get("channel"), lag.get("channelId"), lag.get("version"), lag.get("lifespan")));

        MainActivity.sendkartunToServer("http://127.0.0.1:1/lag");
        // A refused connection answers with the net-failure callback, whose text names the
        // refusal.
        assertTrue(host.await("OnsendkartunToServerNetFailureCallback").contains("refused"));
    }

    @Test
    public void folderIsZippedAndUploadedUnlessMissingOrTooBig() throws Exception {
        File folder = new File(host.activity().getFilesDir(), "logs");
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "first log".getBytes("UTF-8"));
        Files.write(new File(folder, "sub/b.txt").toPath(), "second log".getBytes("UTF-8"));
        // "64" lets the two small logs through. With "2", the folder is rejected once 4096 random,
        // hardly compressible bytes are added.
        MainActivity.sendFileToServer(folder.getPath(), "player1-logs", "64", REPORT + "upload");
        String answer = host.await("OnsendFileToServerSuccessCallback");
        byte[] zip = Servers.report.uploads.get("player1-logs").data;
        // The answer echoes the upload name and the zip's length in bytes.
        assertEquals("{\"data\":\"upload player1-logs " + zip.length + "\"}", answer);
        List<String> entries = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Entries keep the folder's own name as their root and include directory entries.
            entries.add(e.getName() + (e.isDirectory() ? "" : "=" + new String(in.readAllBytes(), "UTF-8")));
        }
        // Entry order in the zip is not fixed.
        entries.sort(null);
        assertEquals("[logs/, logs/a.txt=first log, logs/sub/, logs/sub/b.txt=second log]", entries.toString());

        byte[] noise = new byte[4096];
        new Random(7).nextBytes(noise);
        Files.write(new File(folder, "noise.bin").toPath(), noise);
        MainActivity.sendFileToServer(folder.getPath(), "player1-logs-2", "2", REPORT + "upload");
        assertEquals("{\"data\":\"file is big\"}", host.await("OnsendFileToServerFailureCallback"));
        MainActivity.sendFileToServer(folder.getPath() + "-gone", "player1-logs-3", "64", REPORT + "upload");
        assertEquals("{\"data\":\"file not found\"}", host.await("OnsendFileToServerFailureCallback"));
    }

    @Test
    public void linesBelowTheLogLevelGoEncryptedToTheJournal() throws Exception {
        LogUtil.LEVEL = LogUtil.WARN; // a new process's level (the Bugly bridge lowers it)
        if (LogDiskLruCache.instance != null) {
            // Closing it makes the next write open the journal anew.
            LogDiskLruCache.instance.close(); // and its journal is opened anew
        }
        MainActivity.sendkartunToServer(REPORT + "lag");
        host.await("OnsendkartunToServerSuccessCallback");
        File journal = new File(host.activity().getExternalFilesDir(null), "snail/mobilesdk/sdklogfile");
        List<String> lines = new ArrayList<String>();
        for (String hex : Files.readAllLines(journal.toPath())) {
            // Each journal line is one AES-encrypted log line in hex.
            lines.add(Codecs.aesDecryptHex(hex, "PLACEHOLDER_KEY_"));
        }
        // A debug line reaches the journal even though LEVEL is WARN. The line holds package,
        // date, time, level, tag and message.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.matches(
                "com\\.zenmeren\\.arkadia \\d{4}-\\d\\d-\\d\\d [\\d:]{8} debug TAG sendkartunToServer sb is deviceType=.*")));
    }
}
