/*
 * Runnable that posts a score to the leaderboard identified by leaderboard_top_mejores_jugadores
 * for the last signed-in account.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class SubmitScoreTask implements Runnable {
    final AndroidPlatformServices owner;
    /**
     * Captured at construction, so every run of this task submits the same value.
     */
    final int score;

    SubmitScoreTask(AndroidPlatformServices owner, int score) {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void run() {
        Games.getLeaderboardsClient(owner.activity, GoogleSignIn.getLastSignedInAccount(owner.activity)).submitScore(owner.activity.getString(R.string.leaderboard_top_mejores_jugadores), this.score);
    }
}
