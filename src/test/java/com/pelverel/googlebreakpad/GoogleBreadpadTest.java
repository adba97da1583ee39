package com.pelverel.googlebreakpad;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Breakpad as the game starts it, in a process of its own (its test crash ends the process): the dump it leaves
 * in the dump path holds what it was started with and the upload parameters.
 */
public class GoogleBreadpadTest {

    @Test
    public void testCrashLeavesADumpWithTheStartValuesAndParameters() throws Exception {
        File dir = Files.createTempDirectory("dumps").toFile();
        // The child runs this class's main with the same JVM, class path and native library path,
        // so the test crash ends only the child. args[0] is the dump folder.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
                GoogleBreadpadTest.class.getName(), dir.getPath()).directory(dir).inheritIO().start();
        // 128 + 6 = 134 is the exit status waitFor reports for a process ended by signal 6.
        assertEquals(128 + 6, p.waitFor()); // ended by SIGABRT
        // The dump is named after the last init argument. Start values come first, then parameters
        // in the order they were added, then the signal.
        assertEquals("applicationName=Arkadia\napplicationVersion=1.0.0\napplicationId=101\n"
                + "reportServerAddress=http://127.0.0.1:18091/crash/native\nclientId=device-1\nlifeSpan=life-1\n"
                + "roleName=Hero\nsceneid=scene-7\nsignal=6\n",
                new String(Files.readAllBytes(new File(dir, "life-1.dmp").toPath()), "UTF-8"));
    }

    /** The game's side, in the child process. */
    public static void main(String[] args) {
        // Added before init, yet it must still appear in the dump, just as sceneid does when added
        // after.
        GoogleBreadpad.addUploadParameter("roleName", "Hero");
        GoogleBreadpad.setUploadTraceLogCallback(0);
        if (GoogleBreadpad.initGoogleBreakpad("Arkadia", "1.0.0", "101", "http://127.0.0.1:18091/crash/native",
                "device-1", args[0], "life-1")) {
            GoogleBreadpad.addUploadParameter("sceneid", "scene-7");
            // Reached only when init returns true; otherwise the child exits with 0 and the status
            // check fails.
            GoogleBreadpad.testCrash();
        }
    }
}
