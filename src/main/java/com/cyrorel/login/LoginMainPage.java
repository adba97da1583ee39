/*
 * Shows the login dialog page and dispatches to its sign-in routes: username login and
 * registration pages, a sandbox-only random account, and the Google, Facebook, Amazon and VK
 * logins that BillingFunction switches on. onCreate initializes each enabled provider singleton
 * with this page's context and reveals its button; lifecycle, permission and activity results are
 * then forwarded only to the enabled providers that handle them. Closing reports status 0 with
 * "action.login" to the billing callback in DataCache. The random route either reuses a stored
 * random account or registers one over HTTP; both store a BlackDialogAccount and go on to
 * BlackDialogPage with the page stack cleared.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.RegisterPage;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;

public class LoginMainPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
    private static final String TAG = "@CyroRel." + LoginMainPage.class.getSimpleName();

    private View buttonClose;
    private View buttonVersion;
    private int buttonVersionClickCount;

    private View buttonRandomRegister;
    private View buttonLogin;
    private View buttonRegister;
    /**
     * Provider button fields stay null when their provider is disabled, which is why onClick
     * checks the provider flag before comparing.
     */
    private View buttonGoogle;
    private View buttonFacebook;
    private View buttonAmazon;
    private View buttonVK;

    /**
     * Kept so onHttpResult can tell the random-registration response apart from other sessions on
     * httpApp.
     */
    private HttpSession registerRandomSession;

    private HttpApp httpApp;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_login_main_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
        buttonVersion.setOnClickListener(this);

        buttonRandomRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_random_register"));
        buttonRandomRegister.setOnClickListener(this);

        buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_main_button_login"));
        buttonLogin.setOnClickListener(this);

        buttonRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_register"));
        buttonRegister.setOnClickListener(this);

        // sandbox mode
        if (DataCache.getInstance().isSandbox) {
            // The random-register button is made visible only in sandbox mode; otherwise its
            // layout visibility stands.
            buttonRandomRegister.setVisibility(View.VISIBLE);
        }

        // Each provider's init must precede its login; for Facebook it also creates the
        // CallbackManager that onActivityResult uses.
        if (BillingFunction.isLoginGoogle()) {
            LoginGoogle.getInstance().init(getContext());
            buttonGoogle = findViewById(ResUtil.getViewId("cyrorel_login_main_button_google"));
            buttonGoogle.setOnClickListener(this);
            buttonGoogle.setVisibility(View.VISIBLE);
        }

        if (BillingFunction.isLoginFacebook()) {
            LoginFacebook.getInstance().init(getContext());
            buttonFacebook = findViewById(ResUtil.getViewId("cyrorel_login_main_button_facebook"));
            buttonFacebook.setOnClickListener(this);
            buttonFacebook.setVisibility(View.VISIBLE);
        }

        if (BillingFunction.isLoginAmazon()) {
            LoginAmazon.getInstance().init(getContext());
            buttonAmazon = findViewById(ResUtil.getViewId("cyrorel_login_main_button_amazon"));
            buttonAmazon.setOnClickListener(this);
            buttonAmazon.setVisibility(View.VISIBLE);
        }

        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().init(getContext());
            buttonVK = findViewById(ResUtil.getViewId("cyrorel_login_main_button_vk"));
            buttonVK.setOnClickListener(this);
            buttonVK.setVisibility(View.VISIBLE);
        }

        // Responses of requests sent through httpApp arrive in onHttpResult.
        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only VK receives the resume and destroy events.
        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (BillingFunction.isLoginGoogle()) {
            LoginGoogle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:" + "requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Each enabled provider sees every result and filters it itself; Google reacts only to
        // code 0, Facebook's CallbackManager decides on its own. Amazon receives no results here.
        if (BillingFunction.isLoginGoogle()) {
            LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (BillingFunction.isLoginFacebook()) {
            LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same as the close button: finishes the Activity and reports status 0 with no arguments.
     */
    @Override
    public void onBackPressed() {
        getActivity().finish();
        String action = "action.login";
        DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            getActivity().finish();
            String action = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
        } else if (v.equals(buttonVersion)) {
            // Taps are counted 0 to 3; the fourth tap resets the count and shows the version
            // alert, so it appears on every fourth tap.
            if (buttonVersionClickCount < 3) {
                buttonVersionClickCount++;
            } else {
                buttonVersionClickCount = 0;
                AlertUtil.show(getContext(), "code version: 2016.03.24");
            }
        } else if (v.equals(buttonRandomRegister)) {
            Account account = AccountManager.getRandomAccount();
            if (account == null) {
                // No stored random account: the GoogleAdId helper runs first, and the registration
                // request is sent only when its onComplete fires.
                new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        registerRandomSession = new RegisterRandomSessionAbroad();
                        httpApp.request(registerRandomSession);
                    }
                });
            } else {
                // A stored random account is reused directly; its BlackDialogAccount carries only
                // the account, with isRegister left unset.
                AccountManager.setAccount(account);

                BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                blackDialogAccount.account = account;
                DataCache.getInstance().blackDialogAccount = blackDialogAccount;

                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }
        } else if (v.equals(buttonLogin)) {
            getPageManager().forward(LoginPage.class);
        } else if (v.equals(buttonRegister)) {
            getPageManager().forward(RegisterPage.class);
        } else if (BillingFunction.isLoginFacebook() && v.equals(buttonFacebook)) {
            LoginFacebook.getInstance().login();
        } else if (BillingFunction.isLoginGoogle() && v.equals(buttonGoogle)) {
            LoginGoogle.getInstance().login();
        } else if (BillingFunction.isLoginAmazon() && v.equals(buttonAmazon)) {
            LoginAmazon.getInstance().login();
        } else if (BillingFunction.isLoginVK() && v.equals(buttonVK)) {
            LoginVK.getInstance().login();
        }
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Failed HTTP results and responses of other sessions are ignored; response code 1 means
        // the registration succeeded, any other code shows the server message as a toast.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseString = (String) httpSession.getResponseData();
            if (httpSession.equals(registerRandomSession)) {
                RegisterRandomResponse registerRandomResponse = new RegisterRandomResponse(responseString);
                if (registerRandomResponse.getCode() == 1) {
                    String account = registerRandomResponse.getAccount();
                    String pwd = registerRandomResponse.getPwd();

                    Account acc = new Account();
                    acc.setType("type.random");
                    acc.setAccount(account);
                    acc.setPwd(pwd);
                    acc.setAid(registerRandomResponse.getAid());
                    AccountManager.setRandomAccount(acc);

                    BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                    blackDialogAccount.account = acc;
                    // Marks the account as freshly registered, unlike the reuse path in onClick,
                    // which leaves it unset.
                    blackDialogAccount.isRegister = "1";
                    DataCache.getInstance().blackDialogAccount = blackDialogAccount;

                    getPageManager().forward(BlackDialogPage.class);
                    getPageManager().clearAllPageStack();
                } else {
                    Toast.makeText(getContext(), registerRandomResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
