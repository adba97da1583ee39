package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.util.ResUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.tortetro.anysdk.MainActivity;
import com.tortetro.joinutil.SnailAnySDKUser;
import com.tortetro.sdk.WebManager;
import com.vk.sdk.VKSdk;
import com.zenmeren.arkadia.Servers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.PassportServer;

/**
 * The channel SDK's other jobs as the game calls them on MainActivity: third-party logins, the role report
 * (collectSubmitLogin), the float menu and the user centre behind it, web pages, achievements, roles and exit;
 * the player on the SDK's screens against the passport and sign-in stand-ins. The tests read what the game is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingUserCenterTest extends BillingHost {
    @Before
    public void signedOutAndStarted() {
        // The activity outlives each test, so a float button left by an earlier test would make
        // floatShown() true.
        BillingService.userCenterFloatViewDestory(host.activity()); // a new game process has no float button
        // Null sign-ins leave no user on any provider, so tapping its button cancels the sign-in.
        LoginManager.signIn(null, null);
        GoogleApiClient.signIn(null, null);
        VKSdk.signIn(null, null, null);
        AmazonAuthorizationManager.signIn(null, null);
        MainActivity.init("Game", 1, true, 1);
        // Every test starts from an init that answers data 0.
        assertEquals("{\"data\":\"0\"}", host.await("OnonInitFinishedCallback"));
    }

    private boolean floatShown() {
        // The view is null until a float button has been added.
        View button = host.activity().findViewById(ResUtil.getViewId("cyrorel_float_image"));
        return button != null && button.isShown();
    }

    /** A new account registered and logged in; the game then reports its role with the account's id. */
    private void playAs(String account, String pwd, boolean floatWindow) {
        login();
        host.tap("cyrorel_login_main_button_register");
        host.type("cyrorel_register_input_account", account);
        host.type("cyrorel_register_input_pwd", pwd);
        host.tap("cyrorel_register_button_register");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        // The role is reported with the new account's aid. floatWindow decides whether the float
        // button shows.
        MainActivity.collectSubmitLogin(1, "Hero", "r1", "7", "Server 7", Servers.passport.account(account).aid, floatWindow);
        host.settle();
    }

    private void openUserCenter() {
        host.tap("cyrorel_float_image");
        host.tap("cyrorel_float_text1");
        assertEquals("UserCenterPage", page());
    }

    @Test
    public void facebookLoginAnswersTheUsersNameAndIdAndLogsInStraightNextTime() {
        LoginManager.signIn("1001", "Ann Lee");
        login();
        host.tap("cyrorel_login_main_button_facebook");
        String token = AccessToken.getCurrentAccessToken().getToken();
        host.waitSeconds(3);
        // The answer starts "2,name,id,token" and is followed by "$$$" and more.
        assertTrue(answer("OnonLoginFinishedCallback").startsWith("2,Ann Lee,1001," + token + "$$$"));

        login();
        // The saved Facebook login skips the login screen and answers the same user again.
        assertEquals("BlackDialogPage", page());
        host.waitSeconds(3);
        assertTrue(answer("OnonLoginFinishedCallback").startsWith("2,Ann Lee,1001," + token + "$$$"));
    }

    @Test
    public void aSignInCancelledLeavesThePlayerOnTheLoginScreen() {
        login();
        host.tap("cyrorel_login_main_button_facebook");
        host.tap("cyrorel_login_main_button_google");
        assertEquals("LoginMainPage", page());
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void vkAndAmazonLoginsAnswerTheUsersNameAndId() {
        // VK's button shows only for this version. The Amazon version below hides it.
        BillingService.setVersion(BillingVersion.GOOGLE_RUSSIA);
        VKSdk.signIn("5005", "Ivan", "Petrov");
        login();
        host.tap("cyrorel_login_main_button_vk");
        host.waitSeconds(3);
        // VK's name is sent as last name then first name with no space.
        assertTrue(answer("OnonLoginFinishedCallback").startsWith("2,PetrovIvan,5005," + VKSdk.getAccessToken().accessToken + "$$$"));

        MainActivity.logout();
        BillingService.setVersion(BillingVersion.AMAZON);
        AmazonAuthorizationManager.signIn("amzn1.account.K", "kim@amazon.example");
        login();
        assertEquals(View.GONE, host.activity().findViewById(ResUtil.getViewId("cyrorel_login_main_button_vk")).getVisibility());
        host.tap("cyrorel_login_main_button_amazon");
        host.waitSeconds(3);
        assertTrue(answer("OnonLoginFinishedCallback").startsWith("2,kim@amazon.example,amzn1.account.K,Atza|"));
    }

    /** The saved social account's user left the device: its request fails and the login screen shows again. */
    @Test
    public void aSavedSocialLoginWhoseRequestFailsShowsTheLoginScreen() {
        BillingService.setVersion(BillingVersion.GOOGLE_RUSSIA);
        LoginManager.signIn("1001", "Ann Lee");
        login();
        host.tap("cyrorel_login_main_button_facebook");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        // The provider now has a different user from the one saved. The saved login's request
        // fails and the login screen is shown, with nothing sent to the game.
        LoginManager.signIn("1002", "Bo Ek");
        login();
        assertEquals("LoginMainPage", page());

        GoogleApiClient.signIn("ivy@gmail.example", "g-77");
        host.tap("cyrorel_login_main_button_google");
        answer("OnonLoginFinishedCallback");
        GoogleApiClient.signIn("jo@gmail.example", "g-88");
        login();
        assertEquals("LoginMainPage", page());

        VKSdk.signIn("5005", "Ivan", "Petrov");
        host.tap("cyrorel_login_main_button_vk");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        VKSdk.signIn("6006", "Olga", "Orlova");
        login();
        assertEquals("LoginMainPage", page());
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void submitLoginReportsASocialAccountOnceAndShowsOrHidesTheFloatButton() throws Exception {
        LoginManager.signIn("1002", "Bo Ek");
        login();
        host.tap("cyrorel_login_main_button_facebook");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        int before = Servers.passport.registeredFrom().size();
        // The first report for this aid sends one registration record, with the aid, to the
        // passport server.
        MainActivity.collectSubmitLogin(3, "Bo", "r2", "12", "Server 12", "900002", true);
        host.settle();
        assertEquals("12", DataCache.getInstance().serverId);
        assertTrue(floatShown());
        List<JSONObject> reports = Servers.passport.registeredFrom();
        assertEquals(before + 1, reports.size());
        assertEquals("900002", reports.get(before).getString("aid"));
        assertEquals("36", reports.get(before).getString("gameId"));

        // A second report for the same aid adds no record. The false flag hides the float button.
        MainActivity.collectSubmitLogin(4, "Bo", "r2", "12", "Server 12", "900002", false);
        host.settle();
        assertFalse(floatShown());
        assertEquals(before + 1, Servers.passport.registeredFrom().size());
    }

    @Test
    public void floatMenuOpensTheUserCentreAndItsPages() {
        playAs("fay@example.com", "fay2024x", false);
        assertFalse(floatShown());
        // The button is off after a report with false, and showFloatMenu puts it back.
        MainActivity.showFloatMenu();
        host.settle();
        host.tap("cyrorel_float_image");
        // The menu opened here offers no Hide entry.
        assertFalse(host.screen().toString().contains("Hide"));
        host.tap("cyrorel_float_text2");
        assertEquals("WebViewPage", page());
        assertEquals("http://127.0.0.1/forum", shadowOf((WebView) host.activity().findViewById(ResUtil.getViewId("cyrorel_webview"))).getLastLoadedUrl());
        host.tap("cyrorel_title_button_close");
        openUserCenter();
        host.tap("cyrorel_title_button_close");
        MainActivity.hideFloatMenu();
        host.settle();
        assertFalse(floatShown());
    }

    @Test
    public void floatButtonHiddenByThePlayerStaysHiddenUntilTheNextLogin() {
        BillingService.setVersion(BillingVersion.AMAZON);
        playAs("gus@example.com", "gus2024x", true);
        host.tap("cyrorel_float_image");
        // Hiding outlasts showFloatMenu and ends only with the next login.
        host.tap("cyrorel_float_text_hide");
        assertEquals("Hide the float button until your next login?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap("button1");
        assertFalse(floatShown());
        MainActivity.showFloatMenu();
        host.settle();
        assertFalse(floatShown());

        login();
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        MainActivity.showFloatMenu();
        host.settle();
        assertTrue(floatShown());
    }

    @Test
    public void userCentreBindsAnEmailWithItsCodeChangesThePasswordAndMailsTheService() {
        playAs("gina@example.com", "gina2024x", true);
        openUserCenter();
        assertTrue(host.screen().contains("cyrorel_user_center_item_text2: Not bound"));
        host.tap("cyrorel_user_center_list_view", 0);
        host.type("cyrorel_bind_email_input", "gina@mail.example");
        host.tap("cyrorel_bind_email_button_captcha");
        assertEquals("A code was sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        // The prefixed "x" makes the code wrong. The bind is refused and the right code can be
        // tried after.
        host.type("cyrorel_bind_email_input_captcha", "x" + Servers.passport.emailToken("gina@example.com"));
        host.tap("cyrorel_bind_email_button");
        assertEquals("wrong e-mail code", ShadowToast.getTextOfLatestToast());
        host.type("cyrorel_bind_email_input_captcha", Servers.passport.emailToken("gina@example.com"));
        host.tap("cyrorel_bind_email_button");
        assertEquals("1005,gina@mail.example", answer("OnonBindEmailCallbackCallback"));
        assertEquals("gina@mail.example", Servers.passport.account("gina@example.com").email);
        // The bound address is shown masked.
        assertTrue(host.screen().contains("cyrorel_user_center_item_text2: gin*@mail.example"));

        host.tap("cyrorel_user_center_list_view", 1);
        host.type("cyrorel_modify_pwd_input_old_pwd", "gina2024x");
        host.type("cyrorel_modify_pwd_input_new_pwd1", "123456");
        host.type("cyrorel_modify_pwd_input_new_pwd2", "123456");
        host.tap("cyrorel_modify_pwd_button");
        // "123456" is refused before reaching the server.
        assertEquals("The password is too easy.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.type("cyrorel_modify_pwd_input_new_pwd1", "gina2025y");
        host.type("cyrorel_modify_pwd_input_new_pwd2", "gina2025y");
        // Sessions expire before the change. The change still goes through, and the game is sent a
        // fresh login with the new password's hash.
        Servers.passport.expireSessions();
        host.tap("cyrorel_modify_pwd_button");
        assertEquals(PassportServer.md5("gina2025y"), Servers.passport.account("gina@example.com").password);
        assertEquals("2,gina@example.com," + PassportServer.md5("gina2025y") + ",0", answer("OnonLoginFinishedCallback"));

        assertEquals("UserCenterPage", page());
        host.tap("cyrorel_user_center_list_view", 2);
        host.tap("cyrorel_service_list_view", 0);
        assertEquals("mailto:service@arkadia.example", host.outsideIntents.get(host.outsideIntents.size() - 1).getDataString());
    }

    @Test
    public void guestBindsTheAccountInTheUserCentre() {
        login();
        host.tap("cyrorel_login_main_button_random_register");
        host.waitSeconds(3);
        answer("OnonLoginFinishedCallback");
        String guest = AccountManager.getCurrentAccount().getAccount();
        MainActivity.collectSubmitLogin(1, "Guest", "r3", "7", "Server 7", AccountManager.getCurrentAccount().getAid(), true);
        host.settle();
        openUserCenter();
        host.tap("cyrorel_user_center_list_view", 0);
        host.type("cyrorel_bind_account_input_account", "hal@example.com");
        host.type("cyrorel_bind_account_input_pwd", "hal2024x");
        host.tap("cyrorel_bind_account_button");
        assertEquals("1007,hal@example.com", answer("OnonBindAccountCallbackCallback"));
        assertEquals(PassportServer.md5("hal2024x"), Servers.passport.account("hal@example.com").password);
        // Binding turns the guest into the named account, so the guest's name no longer exists on
        // the server.
        assertNull(Servers.passport.account(guest));
    }

    @Test
    public void webPagesShowFullScreenWithOrWithoutACloseButton() {
        MainActivity.callShowWebViewFunction("http://127.0.0.1/notice.html");
        host.settle();
        Dialog dialog = host.topDialog();
        List<View> views = views(dialog.getWindow().getDecorView());
        WebView web = null;
        ImageButton close = null;
        // Keeps the last WebView and ImageButton in depth-first order.
        for (View v : views) {
            web = v instanceof WebView ? (WebView) v : web;
            close = v instanceof ImageButton ? (ImageButton) v : close;
        }
        assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With no size asked, the page fills the screen exactly.
        assertEquals(host.activity().getResources().getDisplayMetrics().widthPixels, lp.width);
        assertEquals(host.activity().getResources().getDisplayMetrics().heightPixels, lp.height);
        close.performClick();
        assertFalse(dialog.isShowing());

        MainActivity.callShowFBWebViewFunction("http://127.0.0.1/fb.html");
        host.settle();
        // The FB page has no close button at all.
        for (View v : views(host.topDialog().getWindow().getDecorView())) {
            assertFalse(v instanceof ImageButton);
        }
    }

    @Test
    public void aWebPageOverPartOfTheScreenHasTheWidthAndHeightAsked() {
        // Width and height are fractions of the screen. A 1000-pixel wide screen gives 800,
        // truncated to an int as the test does.
        Dialog dialog = WebManager.showWebPage(host.activity(), "http://127.0.0.1/notice.html", 0, 0, 0, 0.8, 0.5, true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals((int) (host.activity().getResources().getDisplayMetrics().widthPixels * 0.8f), lp.width);
        assertEquals((int) (host.activity().getResources().getDisplayMetrics().heightPixels * 0.5f), lp.height);
    }

    private static List<View> views(View view) {
        // Depth-first and pre-order, starting with the root itself.
        List<View> out = new ArrayList<View>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void achievementsGoThroughTheGoogleLogin() {
        Games.Achievements.unlocked.clear();
        MainActivity.callUnlockAchievementsFunction("first_win");
        // Before a Google login, an unlock is dropped and not kept for later.
        assertEquals("[]", Games.Achievements.unlocked.toString());
        GoogleApiClient.signIn("ivy@gmail.example", "g-77");
        login();
        host.tap("cyrorel_login_main_button_google");
        assertTrue(answer("OnonLoginFinishedCallback").startsWith("2,ivy@gmail.example,g-77,ya29."));

        MainActivity.callUnlockAchievementsFunction("first_win");
        // Unlocks are recorded as "account achievement".
        assertEquals("[ivy@gmail.example first_win]", Games.Achievements.unlocked.toString());
        MainActivity.callShowAchievementsFunction();
        host.settle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", host.outsideIntents.get(host.outsideIntents.size() - 1).getAction());
    }

    @Test
    public void launchReportsReachTheChannel() {
        ShadowLog.clear();
        SnailAnySDKUser.getInstance().callLaunchSuccessFunction(host.activity());
        SnailAnySDKUser.getInstance().callLaunchFailFunction(host.activity(), "no network");
        // Neither launch report writes to the AnySdk log tag.
        assertEquals("[]", ShadowLog.getLogsForTag("AnySdk").toString());
    }

    @Test
    public void roleReportsTellTheServerAndExitEndsTheGame() {
        MainActivity.callCreateRoleFunction("Hero", "r1", "Server 8", "8");
        host.settle();
        // Creating a role and levelling up both move the cached server id to the one reported.
        assertEquals("8", DataCache.getInstance().serverId);
        MainActivity.callRoleLevelUpFunction(2, "Server 9", "9");
        host.settle();
        assertEquals("9", DataCache.getInstance().serverId);
        MainActivity.callExitGame();
        host.settle();
        assertTrue(host.activity().isFinishing());
    }
}
