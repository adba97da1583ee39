/*
 * Signs a user in with Google Play services (Plus API) and hands the account name, Plus person id
 * and an OAuth token to the billing callback in DataCache. login first asks for GET_ACCOUNTS
 * through PermissionRequest, whose answer the host routes via onRequestPermissionsResult;
 * autoLogin skips that and reconnects at once. Both use the GoogleApiClient from GoogleApiService
 * and steer the shared callback with two flags: isLogin separates an interactive login from a
 * silent one, and needClear makes the first connection clear the default account so a resolution
 * (the sign-in UI) is started. That UI or an auth-recovery screen returns with request code 0 to
 * onActivityResult, which reconnects with needClear off so onConnected fetches the profile.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.PermissionRequest;

public class LoginGoogle {
    private static LoginGoogle instance;

    private static final String TAG = "@CyroRel." + LoginGoogle.class.getSimpleName();

    private Context context;
    private GoogleApiClient mGoogleApiClient;
    private PermissionRequest permissionRequest;

    /**
     * True only after login's permission grant; when false, a failed connection clears the current
     * account and shows LoginMainPage instead of attempting a resolution.
     */
    private boolean isLogin;
    /**
     * While true, a successful connection clears the default account and reconnects, and a
     * resolvable failure starts the sign-in UI; onActivityResult turns it off after RESULT_OK.
     */
    private boolean needClear;

    private GoogleApiService.Callback callback = new GoogleApiService.Callback() {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (isLogin) {
                if (!result.hasResolution()) {
                    // No resolution available: Play services shows its own error dialog for the
                    // error code.
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                } else {
                    // With needClear off, a resolvable failure during an interactive login does
                    // nothing further.
                    if (needClear) {
                        try {
                            Log.d(TAG, "open Google Login UI");
                            result.startResolutionForResult(getActivity(), 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }
            } else {
                AccountManager.clearCurrentAccount();
                ((BillingActivity) getActivity()).forward(LoginMainPage.class);
            }
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Interactive trace: connected with needClear on, clear the account and reconnect;
            // that connection fails with a resolution, the sign-in UI opens with code 0; RESULT_OK
            // turns needClear off and reconnects; the next onConnected takes the else branch.
            if (needClear) {
                Log.d(TAG, "clear default account");
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            } else {
                Log.d(TAG, "getProfileInformation");
                // The Activity is finished before the profile is read; the later loading dialog
                // and token request use MyEngine's context, not this Activity.
                getActivity().finish();
                getProfileInformation();
            }
        }
    };

    public static LoginGoogle getInstance() {
        if (instance == null) {
            instance = new LoginGoogle();
        }
        return instance;
    }

    private LoginGoogle() {
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * permissionRequest is created in login, so this may only be reached after login has run.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + resultCode + ");");
        // Code 0 is used both by startResolutionForResult and by the auth-recovery intent; other
        // request codes and any result other than RESULT_OK are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                needClear = false;
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * A denied permission leaves the flags and client untouched, so nothing further happens.
     */
    public void login() {
        permissionRequest = new PermissionRequest(getActivity());
        permissionRequest.startRequest("android.permission.GET_ACCOUNTS", 10000, new PermissionRequest.Callback() {

            @Override
            public void onCallback(boolean result) {
                if (result) {
                    isLogin = true;
                    needClear = true;
                    GoogleApiService.setCallback(callback);
                    mGoogleApiClient = GoogleApiService.getGoogleApiClient();
                    // Disconnecting before connect forces a fresh connection even if the shared
                    // client is already connected, so the callback fires again for this attempt.
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                }
            }
        });
    }

    /**
     * Silent path: both flags false, so a connection goes straight to the profile and a failure
     * returns to LoginMainPage with the account cleared.
     */
    public void autoLogin() {
        isLogin = false;
        needClear = false;
        GoogleApiService.setCallback(callback);
        mGoogleApiClient = GoogleApiService.getGoogleApiClient();
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect();
    }

    private void getProfileInformation() {
        try {
            // If the Plus person is null the method ends without any page or callback; any
            // exception thrown here reopens LoginMainPage.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Log.d(TAG, "login google success");

                final String userName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                final String userId = person.getId();

                Log.d(TAG, "userName=" + userName);
                Log.d(TAG, "userId=" + userId);

                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                    Dialog dialog;
                    UserRecoverableAuthException userRecoverableAuthException;

                    @Override
                    protected void onPreExecute() {
                        dialog = DialogUtil.createLoadDialog(MyEngine.getEngine().getContext());
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog cancels the task, so onPostExecute does
                                // not run and no account is set.
                                cancel(true);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // GoogleAuthUtil takes the scope as "oauth2:" followed by the scope URL.
                        String googleSpec = "oauth2:https://www.googleapis.com/auth/plus.login";
                        String token = null;
                        try {
                            token = GoogleAuthUtil.getToken(MyEngine.getEngine().getContext(), userName, googleSpec);
                            Log.d(TAG, "token received");
                        } catch (UserRecoverableAuthException e) {
                            e.printStackTrace();
                            userRecoverableAuthException = e;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return token;
                    }

                    @Override
                    protected void onPostExecute(String token) {
                        dialog.dismiss();
                        if (token == null) {
                            // The recovery screen returns to onActivityResult with code 0, which
                            // reconnects and runs this whole fetch again.
                            if (userRecoverableAuthException != null) {
                                Intent intent = userRecoverableAuthException.getIntent();
                                getActivity().startActivityForResult(intent, 0);
                            } else {
                                // no token (network or account error): the login page closed, show it again
                                BillingActivity.startPage(LoginMainPage.class);
                            }
                        } else {
                            Account account = new Account();
                            account.setType("type.google");
                            AccountManager.setCurrentAccount(account);

                            BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                            blackDialogAccount.account = account;
                            blackDialogAccount.userName = userName;
                            blackDialogAccount.userId = userId;
                            blackDialogAccount.token = token;

                            String action = "action.login";
                            // Arguments go in the order type, user name, user id, token; status 1
                            // reports a login, while LoginMainPage reports 0 with null arguments
                            // when closed.
                            String[] args = {blackDialogAccount.account.getType(), blackDialogAccount.userName,
                                    blackDialogAccount.userId, blackDialogAccount.token};
                            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
                        }
                    }

                };
                asyncTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BillingActivity.startPage(LoginMainPage.class);
        }
    }
}
