/*
 * Receives the leaderboard intent once the Play Games task succeeds and launches it from the
 * owner's activity, with results reported under request code signInRequestCodeTwo.
 */
package com.elratec.halloweenzombie;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

final class LeaderboardIntentListener implements OnSuccessListener<Intent> {
    final ShowLeaderboardTask parent;

    LeaderboardIntentListener(ShowLeaderboardTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Intent intent) {
        parent.owner.activity.startActivityForResult(intent, parent.owner.signInRequestCodeTwo);
    }
}
