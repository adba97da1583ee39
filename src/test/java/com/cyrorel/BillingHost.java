package com.cyrorel;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.util.ResUtil;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the billing tests share: the game booted as a fresh install, and how they read the SDK's screens and the game's answers. */
public abstract class BillingHost {
    protected GameHost host;

    @Before
    public void boot() {
        host = GameHost.boot();
        // a fresh install: no account kept from the test before
        AccountManager.initAccountManager(host.activity());
        AccountManager.clearCurrentAccount();
    }

    protected void login() {
        MainActivity.login();
        host.settle();
    }

    /** What the game is told by the callback: the "data" of its message. */
    protected String answer(String callback) {
        String message = host.await(callback);
        // Strips the leading {"data":" and the trailing "}: {"data":"0,,,"} gives 0,,,. Assumes
        // exactly that shape.
        return message.substring("{\"data\":\"".length(), message.length() - 2);
    }

    /** The SDK page the screen shows. */
    protected String page() {
        // Drops everything up to the last dot: "a.b.LoginMainPage" gives "LoginMainPage".
        return host.activity().getIntent().getStringExtra("class").replaceAll(".*\\.", "");
    }

    protected String text(String idName) {
        return ((TextView) host.activity().findViewById(ResUtil.getViewId(idName))).getText().toString();
    }

    protected static String alert() {
        // Reads the latest alert ever shown, so the step under test must raise a new one first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
