/*
 * Stand-in for Google Play Games' Games: the API and scope the app adds to its client, and achievements.
 * Unlocked achievements are kept per Google account; the achievements screen belongs to the Play Games
 * app (an intent for another app).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class AchievementsApi {
        /** "account achievementId" of each achievement unlocked. */
        public final List<String> unlocked = new ArrayList<String>();

        public void unlock(GoogleApiClient client, String id) {
            connected(client);
            if (!unlocked.contains(GoogleApiClient.appAccount + " " + id)) {
                unlocked.add(GoogleApiClient.appAccount + " " + id);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putExtra("account", GoogleApiClient.appAccount);
        }

        private static void connected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
