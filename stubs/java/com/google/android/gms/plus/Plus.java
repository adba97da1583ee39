/*
 * Stand-in for Google+ Plus: the account name and person of the app's Google account, while the client is
 * connected; none otherwise.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.appAccount = null;
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.appAccount : null;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            final String id = GoogleApiClient.devicePersonId;
            return new Person() {
                @Override
                public String getId() {
                    return id;
                }
            };
        }
    }
}
