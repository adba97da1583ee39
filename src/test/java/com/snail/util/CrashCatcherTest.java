package com.snail.util;

import static com.zenmeren.arkadia.Servers.CRASH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.pelverel.bugly.unity.CallJavaBridge;
import com.pelverel.googlebreakpad.GoogleBreadpad;
import com.snail.SnailApp;
import com.tencent.bugly.crashreport.CrashReport;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash catchers the game starts: MainActivity.initExceptionCatcher and the Bugly bridge. */
@RunWith(RobolectricTestRunner.class)
public class CrashCatcherTest {
    private GameHost host;
    private Thread.UncaughtExceptionHandler before;
    /** What reached Android's own handler, the one that ends the app. */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();

    @Before
    public void boot() {
        host = GameHost.boot();
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Stands in for the default handler. The catcher installed later must pass each exception
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @After
    public void restore() {
        // Other tests must see the handler that was in place before.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void javaCrashIsReportedWithItsFileAndHandedOnOncePerLifeCycle() {
        MainActivity.initExceptionCatcher(CRASH + "report", CRASH + "upload", CRASH + "native", "101", "Arkadia",
                "arkadia_global", "Hero", "player1", false, "7001");
        MainActivity.changeScene("scene-7");
        int reports = Servers.crash.reports.size();
        MainActivity.crash();
        host.until(() -> handedOn.size() == 1);
        // Report ids number upward on the server, so this report takes the next one after the
        // count so far.
        String id = "crash-" + (reports + 1);
        Map<String, String> report = Servers.crash.reports.get(id);
        assertEquals("arkadia_global 7001 player1 Hero 1.0.0 101 scene-7 Java 1536 " + SnailApp.getLifeCycleID(),
                String.join(" ", report.get("projectName"), report.get("channelId"), report.get("userAccount"),
                        report.get("roleName"), report.get("version"), report.get("gameId"), report.get("sceneid"),
                        report.get("type"), report.get("fmemory"), report.get("lifespan")));
        // The stack trace goes up as a file of its own. It starts with the exception class and
        // ends with the life-cycle id line.
        assertEquals("snail_error_temp.log", Servers.crash.files.get(id).fileName);
        String file = Servers.crash.files.get(id).text();
        assertTrue(file, file.startsWith("java.lang.NullPointerException") && file.endsWith("LifeCycleID:" + SnailApp.getLifeCycleID()));
        assertTrue(handedOn.get(0) instanceof NullPointerException);

        // A second crash in the same life cycle is still handed on but not reported: the count
        // stays at reports + 1.
        MainActivity.crash();
        host.until(() -> handedOn.size() == 2);
        assertEquals(reports + 1, Servers.crash.reports.size());
    }

    @Test
    public void failedReportStillHandsOn() {
        // The report endpoint fails here, yet the exception must still reach the default handler.
        MainActivity.initExceptionCatcher(CRASH + "missing", CRASH + "upload", CRASH + "native", "101", "Arkadia",
                "arkadia_global", "Hero", "player1", false, "7001");
        int reports = Servers.crash.reports.size();
        MainActivity.crash();
        host.until(() -> handedOn.size() == 1);
        assertEquals(reports, Servers.crash.reports.size());
    }

    @Test
    public void buglyInitStartsBuglyBreakpadAndTheCatcherWithoutTheOptionalRoleName() throws Exception {
        GoogleBreadpad.enable = true; // as in a new process: only MainActivity.initExceptionCatcher turns it off
        // After JSON parsing, channelName still holds backslash-u escapes as text. The report
        // expects real characters, so the bridge turns them into characters.
        CallJavaBridge.initCrashCollector("{\"appId\":\"bugly-1\",\"isDebug\":false,\"gameId\":\"101\",\"gameName\":\"Arkadia\","
                + "\"channelName\":\"\\\\u963f\\\\u5361\",\"errorUrl\":\"" + CRASH + "report\",\"uploadFileUrl\":\"" + CRASH
                + "upload\",\"nativeErrorUrl\":\"" + CRASH + "native\"}");
        assertEquals("bugly-1", CrashReport.appId);
        // Breakpad's native library must now be mapped into this process.
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("libgooglebreakpad.so"));

        int reports = Servers.crash.reports.size();
        // Posted to the main looper, so the crash is caught on the main thread.
        new Handler(Looper.getMainLooper()).post(CallJavaBridge::makeJavaCrash);
        host.until(() -> handedOn.size() == 1);
        Map<String, String> report = Servers.crash.reports.get("crash-" + (reports + 1));
        // roleName is absent from the JSON and arrives as the text "null".
        assertEquals("\u963f\u5361 101 null", report.get("projectName") + " " + report.get("gameId") + " " + report.get("roleName"));
        // The file upload follows the report on its own, so it is waited for separately.
        host.until(() -> Servers.crash.files.containsKey("crash-" + (reports + 1)));

        CallJavaBridge.makeNativeCrash();
        // Exactly one native test crash goes through Bugly.
        assertEquals(1, CrashReport.nativeTestCrashes);
    }
}
