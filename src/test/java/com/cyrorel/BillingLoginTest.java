package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.PassportServer;

/**
 * The account login of the billing SDK, as a player goes through its screens, against the passport stand-in.
 * BillingService, and CPlatformSupport through which the game reaches it, cannot be built yet: BillingService names
 * BillingLogic, which names every payment page. Until then open() does what CPlatformSupport.init (with the manifest's
 * settings) and BillingService.login / loginChange do, and the tests read the SDK's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingLoginTest {
    private GameHost host;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void boot() {
        host = GameHost.boot();
        AccountManager.initAccountManager(host.activity());
        AccountManager.clearCurrentAccount();
    }

    /** state 1: login, 2: switch account. */
    private void open(int state) {
        DataCache dc = DataCache.getInstance();
        dc.isSandbox = true;
        dc.billingVersion = BillingVersion.GOOGLE;
        dc.gameId = "36";
        dc.billingLoginCallbackType = BillingLoginCallbackType.PWD_MD5;
        MyEngine.getEngine().setContext(host.activity());
        MyEngine.getEngine().setMainActivityClass(BillingActivity.class);
        dc.hostParams = new HostParams();
        dc.hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
        dc.importParams = new ImportParams();
        dc.importParams.billingCallback = new BillingCallback();
        BillingCallbackResult record = (code, action, args) -> results.add(action + " " + code + " " + Arrays.toString(args));
        dc.importParams.billingCallback.addAction(BillingCallback.ACTION_LOGIN, record);
        dc.importParams.billingCallback.addAction(BillingCallback.ACTION_BIND_ACCOUNT, record);
        Bundle args = new Bundle();
        args.putInt("state", state);
        BillingActivity.startPage(LoginAdapterPage.class, args);
        host.settle();
    }

    private String page() {
        return host.activity().getIntent().getStringExtra("class").replaceAll(".*\\.", "");
    }

    private String text(String idName) {
        return ((TextView) host.activity().findViewById(ResUtil.getViewId(idName))).getText().toString();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String md5(String s) {
        return PassportServer.md5(s);
    }

    private void register(String account, String pwd) {
        host.tap("cyrorel_login_main_button_register");
        host.type("cyrorel_register_input_account", account);
        host.type("cyrorel_register_input_pwd", pwd);
        host.tap("cyrorel_register_button_register");
    }

    @Test
    public void registerLogsInTheNewAccountAndItLogsInStraightNextTime() {
        open(1);
        assertEquals("LoginMainPage", page());
        register("alice@example.com", "abc1234x");
        assertEquals(md5("abc1234x"), Servers.passport.account("alice@example.com").password);
        assertEquals("BlackDialogPage", page());
        assertEquals("alice@example.com", text("cyrorel_black_dialog_text1"));
        host.waitSeconds(3);
        assertEquals("[action.login 1 [type.common, alice@example.com, " + md5("abc1234x") + ", 1]]", results.toString());
        assertTrue(host.activity() instanceof MainActivity);

        open(1);
        assertEquals("BlackDialogPage", page());
        host.waitSeconds(3);
        assertEquals("action.login 1 [type.common, alice@example.com, " + md5("abc1234x") + ", 0]", results.get(1));
    }

    @Test
    public void loginWithAccountAndPasswordHandsThemToTheGame() {
        open(1);
        host.tap("cyrorel_login_main_button_login");
        host.tap("cyrorel_login_button_login");
        assertEquals("Please enter your account.", alert());
        host.type("cyrorel_login_input_account", "bob@example.com");
        host.type("cyrorel_login_input_pwd", "pass9876");
        host.tap("cyrorel_login_button_login");
        host.waitSeconds(3);
        assertEquals("[action.login 1 [type.common, bob@example.com, " + md5("pass9876") + ", 0]]", results.toString());
    }

    @Test
    public void closingTheLoginAnswersCancel() {
        open(1);
        host.tap("cyrorel_title_button_close");
        assertEquals("[action.login 0 null]", results.toString());
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void storagePermissionRefusedClosesTheLoginWithoutAnAnswer() {
        host.refusePermissions = true;
        open(1);
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("[]", results.toString());
    }

    @Test
    public void anAccountTakenIsRefusedByTheServer() {
        open(1);
        register("dave@example.com", "dave2024x");
        host.waitSeconds(3);
        open(2);
        assertEquals("LoginMainPage", page());
        register("Dave@example.com", "other555x");
        assertEquals("account already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("RegisterPage", page());
        assertEquals(md5("dave2024x"), Servers.passport.account("dave@example.com").password);
    }

    @Test
    public void guestPlaysWithAServerMadeAccountThenBindsItEvenAfterItsSessionWentStale() {
        open(1);
        host.tap("cyrorel_login_main_button_random_register");
        assertEquals("You are playing as a guest.", text("cyrorel_black_dialog_text1"));
        host.waitSeconds(3);
        String guest = AccountManager.getCurrentAccount().getAccount();
        String guestPwd = Servers.passport.account(guest).password;
        assertEquals("[action.login 1 [type.random, " + guest + ", " + guestPwd + ", 1]]", results.toString());

        open(1);
        host.tap("cyrorel_black_dialog_button");
        assertEquals("BindAccountPage", page());
        host.type("cyrorel_bind_account_input_account", guest + "@example.com");
        host.type("cyrorel_bind_account_input_pwd", "frank555x");
        Servers.passport.expireSessions();
        host.tap("cyrorel_bind_account_button");
        assertEquals(md5("frank555x"), Servers.passport.account(guest + "@example.com").password);
        assertNull(Servers.passport.account(guest));
        host.waitSeconds(3);
        assertEquals("action.bind.account 1 [" + guest + "@example.com, " + md5("frank555x") + ", " + guest + ", " + guestPwd + "]", results.get(1));
        assertEquals("action.login 1 [type.common, " + guest + "@example.com, " + md5("frank555x") + ", 0]", results.get(2));
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        open(1);
        register("carol@example.com", "carol123x");
        host.waitSeconds(3);
        Servers.passport.setEmail("carol@example.com", "carol@mail.example");
        open(2);
        host.tap("cyrorel_login_main_button_login");
        assertEquals("carol@example.com", text("cyrorel_login_input_account"));
        host.tap("cyrorel_login_button_forget_pwd");
        host.type("cyrorel_forget_pwd_input_account", "carol@example.com");
        host.tap("cyrorel_forget_pwd_button_captcha");
        assertEquals("car**@mail.example", text("cyrorel_forget_pwd_text_email"));
        host.tap("cyrorel_forget_pwd_button");
        assertEquals("A code was sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        host.type("cyrorel_forget_pwd_input_captcha", "code");
        host.type("cyrorel_forget_pwd_input_pwd", "newpass77");
        host.type("cyrorel_forget_pwd_input_pwd2", "newpass77");
        host.tap("cyrorel_forget_pwd_button");
        assertEquals("wrong e-mail code", ShadowToast.getTextOfLatestToast());
        host.type("cyrorel_forget_pwd_input_captcha", Servers.passport.emailToken("carol@example.com"));
        host.tap("cyrorel_forget_pwd_button");
        assertEquals(md5("newpass77"), Servers.passport.account("carol@example.com").password);
        assertEquals("LoginPage", page());
        assertEquals("newpass77", text("cyrorel_login_input_pwd"));
    }

    @Test
    public void accountAndPasswordRulesNameTheRuleBroken() {
        open(1);
        String[][] accounts = {{"abc", "The account must have 6 to 50 characters."}, {"9player", "The account must start with a letter."},
                {"WoNiu77", "The account may not start with woniu."}, {"snail7", "The account may not start with snail."},
                {"wn1234", "The account may not start with wn."}, {"gm1234", "The account may not start with gm."},
                {"dyxn12", "The account may not start with dyxn."}, {"D1xn12", "The account may not start with d1xn."},
                {"dixn12", "The account may not start with dixn."}, {"dlxn12", "The account may not start with dlxn."}};
        for (String[] a : accounts) {
            assertFalse(a[0], AccountCheck.invalidAccount(host.activity(), a[0]));
            assertEquals(a[1], alert());
        }
        assertTrue(AccountCheck.invalidAccount(host.activity(), "player7"));
        String[][] pwds = {{"abc12", "abc12", "The password must have 6 to 20 characters."}, {"abc 123", "abc 123", "The password may only hold letters and digits."},
                {"aaaaaa", "aaaaaa", "The password is too easy."}, {"123456", "123456", "The password is too easy."},
                {"fedcba", "fedcba", "The password is too easy."}, {"Player7", "Player7", "The password may not be the account."},
                {"good2024", "good2025", "The two passwords differ."}};
        for (String[] p : pwds) {
            assertFalse(p[0], AccountCheck.invalidPwd(host.activity(), "player7", p[0], p[1]));
            assertEquals(p[2], alert());
        }
        assertTrue(AccountCheck.invalidPwd(host.activity(), "player7", "good2024", "good2024"));
    }
}
