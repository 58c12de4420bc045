/*
 * Runnable that fetches the intent for the leaderboard identified by string resource
 * leaderboard_top_mejores_jugadores, then LeaderboardIntentListener launches it.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class ShowLeaderboardTask implements Runnable {
    final AndroidPlatformServices owner;

    ShowLeaderboardTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The account is read through the application context, while the client stays bound to the
        // activity.
        Games.getLeaderboardsClient(owner.activity, GoogleSignIn.getLastSignedInAccount(owner.activity.getApplicationContext()))
                .getLeaderboardIntent(this.owner.activity.getString(R.string.leaderboard_top_mejores_jugadores))
                .addOnSuccessListener(new LeaderboardIntentListener(this));
    }
}
