package com.snail.statistic.update;

import static com.zenmeren.arkadia.Servers.UPDATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.snail.util.SnailUtil;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game's update check: version JSON, update dialog, resumable APK download, install. */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {
    private GameHost host;
    private File root;

    @Before
    public void boot() throws Exception {
        host = GameHost.boot();
        root = Files.createTempDirectory("update").toFile();
        // Each test serves its own temporary folder, so version.json and APKs never leak between
        // tests.
        Servers.update.root = root;
    }

    private void publish(String version, boolean force) throws Exception {
        Files.write(new File(root, "version.json").toPath(), ("{\"isforce\":" + force + ",\"apppath\":\"" + UPDATE
                + "arkadia.apk\",\"appversion\":\"" + version + "\",\"appvinfo\":\"New maps\"}").getBytes("UTF-8"));
    }

    @Test
    public void forcedUpdateResumesTheDownloadAndHandsTheApkToTheInstaller() throws Exception {
        byte[] apk = new byte[10000];
        // A fixed seed keeps the 10000 bytes the same on every run.
        new Random(3).nextBytes(apk);
        Files.write(new File(root, "arkadia.apk").toPath(), apk);
        publish("1.0.1", true);
        // an earlier download stopped after 4000 bytes
        Files.write(new File(SnailUtil.getDirPath("Download"), "arkadia-1.0.1.apk").toPath(), Arrays.copyOf(apk, 4000));

        MainActivity.checkUpdate(UPDATE + "version.json");
        host.settle();
        AlertDialog dialog = (AlertDialog) host.topDialog();
        assertEquals("New version 1.0.1 is out, please update.\nNew maps", shadowOf(dialog).getMessage().toString());
        // A forced update hides the negative button, leaving the player only the update.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // button1 is AlertDialog's positive button and button2 its negative one.
        host.tap("button1");
        host.until(() -> host.topDialog() != null && host.screen().contains("message: Download complete. Tap to install."));
        // Every progress dialog shown must have ended at 100.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                assertEquals(100, ((ProgressDialog) shown).getProgress());
            }
        }
        // The leftover 4000 bytes are kept and only the rest is asked for, 6000 of 10000. The
        // partial file's name is the APK's base name plus "-" plus the version, before ".apk".
        assertEquals("arkadia.apk bytes=4000-", Servers.update.requests.get(Servers.update.requests.size() - 1));

        host.tap("button1");
        Intent install = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + Intent.FLAG_GRANT_READ_URI_PERMISSION,
                install.getAction() + " " + install.getType() + " " + (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // The installed file must match all 10000 bytes: the kept prefix and the fetched rest join
        // with no gap or overlap.
        assertArrayEquals(apk, host.activity().getContentResolver().openInputStream(install.getData()).readAllBytes());
        // Handing the APK to the installer also finishes the activity.
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void anApkWithoutExtensionFromAServerWithoutRangesIsDownloadedWhole() throws Exception {
        byte[] apk = new byte[10000];
        new Random(5).nextBytes(apk);
        Files.write(new File(root, "arkadia").toPath(), apk);
        Files.write(new File(root, "version.json").toPath(), ("{\"isforce\":true,\"apppath\":\"" + UPDATE
                + "arkadia\",\"appversion\":\"1.0.2\",\"appvinfo\":\"New maps\"}").getBytes("UTF-8"));
        // Without an extension in apppath, the partial file's name is just base name and version.
        Files.write(new File(SnailUtil.getDirPath("Download"), "arkadia-1.0.2").toPath(), Arrays.copyOf(apk, 4000));
        // The server now ignores ranges, so the 4000 leftover bytes must not end up prepended to a
        // whole response. The flag is restored in finally for the other tests.
        Servers.update.ranges = false;
        try {
            MainActivity.checkUpdate(UPDATE + "version.json");
            host.settle();
            host.tap("button1");
            host.until(() -> host.topDialog() != null && host.screen().contains("message: Download complete. Tap to install."));
        } finally {
            Servers.update.ranges = true;
        }
        host.tap("button1");
        Intent install = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertArrayEquals(apk, host.activity().getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void checkEndsForTheGameWhenNotNewerIgnoredOrUnreachable() throws Exception {
        // 1.0.0 equals the installed version, so there is no dialog, and the check ends with an
        // empty callback.
        publish("1.0.0", false);
        MainActivity.checkUpdate(UPDATE + "version.json");
        assertEquals("", host.await("OncheckUpdateCallback"));
        assertNull(host.topDialog());

        publish("1.0.1", false);
        MainActivity.checkUpdate(UPDATE + "version.json");
        host.settle();
        // Declining an update that is not forced also ends the check for the game.
        host.tap("button2");
        assertEquals("", host.await("OncheckUpdateCallback"));

        Files.write(new File(root, "version.json").toPath(), ("{\"isforce\":false,\"apppath\":\"market://details?id=com.zenmeren.arkadia\","
                + "\"appversion\":\"1.0.1\",\"appvinfo\":\"New maps\",\"updatetype\":0}").getBytes("UTF-8"));
        MainActivity.checkUpdate(UPDATE + "version.json");
        host.settle();
        host.tap("button1");
        assertEquals("", host.await("OncheckUpdateCallback"));
        assertEquals("market://details?id=com.zenmeren.arkadia", host.outsideIntents.get(host.outsideIntents.size() - 1).getDataString());

        // An unreachable server still ends the check with the same empty callback, so the game is
        // never left waiting.
        MainActivity.checkUpdate("http://127.0.0.1:1/version.json");
        assertEquals("", host.await("OncheckUpdateCallback"));
    }
}
