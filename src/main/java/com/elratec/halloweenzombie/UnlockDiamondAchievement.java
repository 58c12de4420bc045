/*
 * Runnable that unlocks the achievement whose ID is the achievement_diamante_violeta string
 * resource for the last signed-in Play Games account, each time it runs.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class UnlockDiamondAchievement implements Runnable {
    final AndroidPlatformServices owner;

    UnlockDiamondAchievement(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Games.getAchievementsClient(owner.activity, GoogleSignIn.getLastSignedInAccount(owner.activity)).unlock(owner.activity.getString(R.string.achievement_diamante_violeta));
    }
}
