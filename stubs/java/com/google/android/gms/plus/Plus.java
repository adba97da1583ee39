/*
 * Stand-in for Google+ Plus: with no signed-in account there is no account name and no person.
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
        }

        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }
}
