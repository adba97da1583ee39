package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrorel.data.AccountManager;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PassportServer;

/**
 * The channel SDK's account jobs as the game calls them on MainActivity (it reaches the billing SDK through
 * SnailAnySDKMain and CPlatformSupport), the player going through the SDK's screens against the passport stand-in;
 * the tests read what the game is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingLoginTest extends BillingHost {
    /** The game starts the channel SDK (job 1); debug mode puts the billing SDK on its sandbox server. */
    private void init(boolean debug) {
        // A successful init answers with data "0".
        MainActivity.init("Game", 1, debug, 1);
        assertEquals("{\"data\":\"0\"}", host.await("OnonInitFinishedCallback"));
    }

    private static String md5(String s) {
        // The form the passport stores and the game is handed.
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
        init(true);
        login();
        assertEquals("LoginMainPage", page());
        register("alice@example.com", "abc1234x");
        // The passport keeps the MD5 of the password, not the password.
        assertEquals(md5("abc1234x"), Servers.passport.account("alice@example.com").password);
        assertEquals("BlackDialogPage", page());
        assertEquals("alice@example.com", text("cyrorel_black_dialog_text1"));
        host.waitSeconds(3);
        // Code 2, the account, the password MD5, then rest 1 for a newly registered account.
        assertEquals("2,alice@example.com," + md5("abc1234x") + ",1", answer("OnonLoginFinishedCallback"));
        assertTrue(host.activity() instanceof MainActivity);

        login();
        assertEquals("BlackDialogPage", page());
        host.waitSeconds(3);
        // The kept account logs in straight from BlackDialogPage; rest is now 0.
        assertEquals("2,alice@example.com," + md5("abc1234x") + ",0", answer("OnonLoginFinishedCallback"));
    }

    @Test
    public void loginWithAccountAndPasswordHandsThemToTheGame() {
        init(true);
        Servers.passport.newAccount("bob@example.com", md5("pass9876"));
        login();
        host.tap("cyrorel_login_main_button_login");
        host.tap("cyrorel_login_button_login");
        // An empty account is refused with an alert.
        assertEquals("Please enter your account.", alert());
        host.type("cyrorel_login_input_account", "bob@example.com");
        host.type("cyrorel_login_input_pwd", "pass9876");
        host.tap("cyrorel_login_button_login");
        host.waitSeconds(3);
        assertEquals("2,bob@example.com," + md5("pass9876") + ",0", answer("OnonLoginFinishedCallback"));
    }

    @Test
    public void anUnknownAccountOrAWrongPasswordIsRefusedAndNotKept() {
        init(true);
        Servers.passport.newAccount("bob@example.com", md5("pass9876"));
        String[][] logins = {{"nobody@example.com", "nopass123", "account does not exist"}, {"bob@example.com", "wrong9876", "wrong password"}};
        for (String[] l : logins) {
            login();
            assertEquals("LoginMainPage", page());
            host.tap("cyrorel_login_main_button_login");
            host.type("cyrorel_login_input_account", l[0]);
            host.type("cyrorel_login_input_pwd", l[1]);
            host.tap("cyrorel_login_button_login");
            host.waitSeconds(3);
            // A refused login is code 1 with the account tried and an empty password and rest.
            assertEquals("1," + l[0] + ",,", answer("OnonLoginFinishedCallback"));
            // The passport's message is shown as a toast.
            assertEquals(l[2], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused account was kept, so login opens the main page again.
        login();
        assertEquals("LoginMainPage", page());
    }

    @Test
    public void closingTheLoginAnswersCancel() {
        init(true);
        login();
        host.tap("cyrorel_title_button_close");
        // Cancel is code 0 with every field empty.
        assertEquals("0,,,", answer("OnonLoginFinishedCallback"));
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void aRegistrationCancelledOnItsLoadingDialogLogsNothingIn() {
        init(true);
        login();
        host.tap("cyrorel_login_main_button_register");
        host.type("cyrorel_register_input_account", "dora@example.com");
        host.type("cyrorel_register_input_pwd", "dora2024x");
        synchronized (Servers.passport) { // the passport answers once the player has pressed Back on the loading dialog
            host.activity().findViewById(ResUtil.getViewId("cyrorel_register_button_register")).performClick();
            // The loading dialog must be up before Back can be pressed on it.
            host.until(() -> host.topDialog() != null);
            host.topDialog().onBackPressed();
        }
        host.waitSeconds(3);
        assertEquals("RegisterPage", page());
        // Neither a login nor a cancel reaches the game.
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void logoutForgetsTheAccountAndSwitchAccountLogsInAnother() {
        init(true);
        Servers.passport.newAccount("erin@example.com", md5("erin2024x"));
        Servers.passport.newAccount("bob@example.com", md5("pass9876"));
        login();
        host.tap("cyrorel_login_main_button_login");
        host.type("cyrorel_login_input_account", "erin@example.com");
        host.type("cyrorel_login_input_pwd", "erin2024x");
        host.tap("cyrorel_login_button_login");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");

        MainActivity.hasSwitchAccount();
        // Answered through its own callback, as channelhasSwitchAccount always returns true.
        assertEquals("true", answer("OnhasSwitchAccountCallback"));
        MainActivity.switchAccount();
        host.settle();
        assertEquals("LoginMainPage", page());
        host.tap("cyrorel_login_main_button_login");
        host.type("cyrorel_login_input_account", "bob@example.com");
        host.type("cyrorel_login_input_pwd", "pass9876");
        host.tap("cyrorel_login_button_login");
        host.waitSeconds(3);
        // A switch answers twice: first the switch, code 100 with the account, then the login.
        assertEquals("100,bob@example.com", answer("OnonSwitchAccountFinishedCallback"));
        assertEquals("2,bob@example.com," + md5("pass9876") + ",0", answer("OnonLoginFinishedCallback"));

        MainActivity.logout();
        // Logout is code 0 with empty data; the account is forgotten, so the next login shows the
        // main page.
        assertEquals("0,", answer("OnonLogoutFinishedCallback"));
        login();
        assertEquals("LoginMainPage", page());
    }

    @Test
    public void setDebugModelOffTakesTheSdkOffItsSandbox() {
        init(true);
        MainActivity.setDebugModel(false);
        host.settle();
        login();
        assertEquals("LoginMainPage", page());
        // Off the sandbox the random register button is hidden.
        assertEquals(View.GONE, host.activity().findViewById(ResUtil.getViewId("cyrorel_login_main_button_random_register")).getVisibility());
    }

    @Test
    public void storagePermissionRefusedClosesTheLoginWithoutAnAnswer() {
        init(true);
        host.refusePermissions = true;
        login();
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void anAccountTakenIsRefusedByTheServer() {
        init(true);
        login();
        register("dave@example.com", "dave2024x");
        host.waitSeconds(3);
        MainActivity.switchAccount();
        host.settle();
        // Differs only in case, yet is refused, and the first password stays.
        register("Dave@example.com", "other555x");
        assertEquals("account already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("RegisterPage", page());
        assertEquals(md5("dave2024x"), Servers.passport.account("dave@example.com").password);
    }

    @Test
    public void guestPlaysWithAServerMadeAccountThenBindsItEvenAfterItsSessionWentStale() {
        init(true);
        login();
        host.tap("cyrorel_login_main_button_random_register");
        assertEquals("You are playing as a guest.", text("cyrorel_black_dialog_text1"));
        host.waitSeconds(3);
        // The server makes the guest account, so its name and password are read back, not chosen.
        String guest = AccountManager.getCurrentAccount().getAccount();
        String guestPwd = Servers.passport.account(guest).password;
        // A guest login is code 3; rest 1 marks the new account.
        assertEquals("3," + guest + "," + guestPwd + ",1", answer("OnonLoginFinishedCallback"));

        login();
        host.tap("cyrorel_black_dialog_button");
        assertEquals("BindAccountPage", page());
        host.type("cyrorel_bind_account_input_account", guest + "@example.com");
        host.type("cyrorel_bind_account_input_pwd", "frank555x");
        // Sessions expire before binding, and binding must still succeed.
        Servers.passport.expireSessions();
        host.tap("cyrorel_bind_account_button");
        assertEquals(md5("frank555x"), Servers.passport.account(guest + "@example.com").password);
        // Binding replaces the guest account: the old name is gone from the passport.
        assertNull(Servers.passport.account(guest));
        host.waitSeconds(3);
        assertEquals("2," + guest + "@example.com," + md5("frank555x") + ",0", answer("OnonLoginFinishedCallback"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        init(true);
        login();
        register("carol@example.com", "carol123x");
        host.waitSeconds(3);
        Servers.passport.setEmail("carol@example.com", "carol@mail.example");
        MainActivity.switchAccount();
        host.settle();
        host.tap("cyrorel_login_main_button_login");
        assertEquals("carol@example.com", text("cyrorel_login_input_account"));
        host.tap("cyrorel_login_button_forget_pwd");
        host.type("cyrorel_forget_pwd_input_account", "carol@example.com");
        host.tap("cyrorel_forget_pwd_button_captcha");
        // The e-mail is masked after the first three letters of its local part: carol becomes
        // car**.
        assertEquals("car**@mail.example", text("cyrorel_forget_pwd_text_email"));
        host.tap("cyrorel_forget_pwd_button");
        assertEquals("A code was sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        // A made-up code is refused; the right one is read from the passport.
        host.type("cyrorel_forget_pwd_input_captcha", "code");
        host.type("cyrorel_forget_pwd_input_pwd", "newpass77");
        host.type("cyrorel_forget_pwd_input_pwd2", "newpass77");
        host.tap("cyrorel_forget_pwd_button");
        assertEquals("wrong e-mail code", ShadowToast.getTextOfLatestToast());
        host.type("cyrorel_forget_pwd_input_captcha", Servers.passport.emailToken("carol@example.com"));
        host.tap("cyrorel_forget_pwd_button");
        assertEquals(md5("newpass77"), Servers.passport.account("carol@example.com").password);
        assertEquals("LoginPage", page());
        // After the reset the login page is filled in with the new plain password.
        assertEquals("newpass77", text("cyrorel_login_input_pwd"));
    }

    @Test
    public void accountAndPasswordRulesNameTheRuleBroken() {
        // Each entry pairs a refused account with its alert; the barred prefixes match regardless
        // of case, as WoNiu77 and D1xn12 show.
        String[][] accounts = {{"abc", "The account must have 6 to 50 characters."}, {"9player", "The account must start with a letter."},
                {"WoNiu77", "The account may not start with woniu."}, {"snail7", "The account may not start with snail."},
                {"wn1234", "The account may not start with wn."}, {"gm1234", "The account may not start with gm."},
                {"dyxn12", "The account may not start with dyxn."}, {"D1xn12", "The account may not start with d1xn."},
                {"dixn12", "The account may not start with dixn."}, {"dlxn12", "The account may not start with dlxn."}};
        for (String[] a : accounts) {
            assertFalse(a[0], AccountCheck.isValidAccount(host.activity(), a[0]));
            assertEquals(a[1], alert());
        }
        // player7 passes every account rule and is the account the password rules check against.
        assertTrue(AccountCheck.isValidAccount(host.activity(), "player7"));
        // Too easy covers repeated, ascending and descending runs; Player7 counts as the account
        // player7 regardless of case.
        String[][] pwds = {{"abc12", "abc12", "The password must have 6 to 20 characters."}, {"abc 123", "abc 123", "The password may only hold letters and digits."},
                {"aaaaaa", "aaaaaa", "The password is too easy."}, {"123456", "123456", "The password is too easy."},
                {"fedcba", "fedcba", "The password is too easy."}, {"Player7", "Player7", "The password may not be the account."},
                {"good2024", "good2025", "The two passwords differ."}};
        for (String[] p : pwds) {
            assertFalse(p[0], AccountCheck.isValidPwd(host.activity(), "player7", p[0], p[1]));
            assertEquals(p[2], alert());
        }
        assertTrue(AccountCheck.isValidPwd(host.activity(), "player7", "good2024", "good2024"));
    }
}
