package com.zenmeren.arkadia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import server.PushServer;
import server.RegisterServer;
import server.VoiceWebServer;
import server.CrashServer;
import server.ReportServer;
import server.UpdateServer;

/**
 * Starts the stand-in servers of stubs/ once, on the loopback ports the app's settings name.
 */
public class Servers {
    /** The crash server the runs and tests hand to initExceptionCatcher and the Bugly JSON. */
    public static final String CRASH = "http://127.0.0.1:18091/crash/";

    /** The statistics and report server (dataCollectionInit, upNetWorkState, sendkartunToServer, sendFileToServer). */
    public static final String REPORT = "http://127.0.0.1:18092/report/";
    /** The update server (checkUpdate). */
    public static final String UPDATE = "http://127.0.0.1:18093/update/";

    /**
     * Built when the class loads, but listening only once start has run.
     */
    public static final CrashServer crash = new CrashServer();
    public static final ReportServer report = new ReportServer();
    public static final UpdateServer update = new UpdateServer();

    /** The port of the push server (prosody); the game hands it to StartPushService. */
    public static final int PUSH_PORT = 15222;

    private static boolean started;

    /** The passport stand-in of the billing SDK (cyrorel_sandbox_host_abroad), with its payment server. */
    public static server.PassportServer passport;
    /** The same server as its payment part; also the Snail coin API and web pages (their hosts' settings). */
    public static server.PaymentServer payment;

    /** The code the passport stand-in e-mailed for an account, as the player reads it in the mail. */
    public static String emailCode(String account) {
        return passport.emailToken(account);
    }

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        // Set before anything starts: if a server fails, the flag stays set and later calls return
        // without trying again.
        started = true;
        try {
            // One PaymentServer is both fields, so the passport and payment parts share its state.
            passport = payment = new server.PaymentServer();
            passport.start(port(context, "cyrorel_sandbox_host_abroad"));
            payment.startCoins(port(context, "cyrorel_snail_coin_host"));
            payment.startWeb(port(context, "cyrorel_payment_web_host"));
            VoiceWebServer.get();
            crash.start(18091);
            report.start(18092);
            update.start(18093);
            String userDef = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("snail_userdef_url");
            // The port comes from the snail_userdef_url meta-data; Uri.getPort gives -1 when that
            // URL names none.
            RegisterServer.getInstance().start(Uri.parse(userDef).getPort());
            PushServer.start(PUSH_PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port of a "127.0.0.1:PORT" setting among the app's string resources. */
    public static int port(Context context, String setting) {
        String address = context.getString(context.getResources().getIdentifier(setting, "string", context.getPackageName()));
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }
}
