// Stands in for com.google.android.gms.games.Games of Google Play services. Each account has one
// achievements client and one leaderboards client, kept for this process.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public class Games {
    private static final Map<String, AchievementsClient> achievements = new HashMap<>();
    private static final Map<String, LeaderboardsClient> leaderboards = new HashMap<>();

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return achievements.computeIfAbsent(account.getEmail(), name -> new AchievementsClient());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return leaderboards.computeIfAbsent(account.getEmail(), name -> new LeaderboardsClient());
    }
}
