// Stands in for com.google.android.gms.games.LeaderboardsClient of Google Play services: it keeps
// the best submitted score per leaderboard, which the leaderboard screen's Intent carries
// (EXTRA_LEADERBOARD_ID, and EXTRA_SCORE once a score was submitted).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

    private final Map<String, Long> best = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        best.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (best.containsKey(leaderboardId)) {
            intent.putExtra(EXTRA_SCORE, best.get(leaderboardId).longValue());
        }
        return new Task<>(intent);
    }
}
