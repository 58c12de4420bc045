/*
 * Unlocks the achievement whose id is the achievement_diamante_rojo string for the last signed-in
 * account; unlockAchievement posts it only for "logro_d_rojo" and only while isSignedIn is true.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class UnlockRedDiamondTask implements Runnable {
    final AndroidPlatformServices owner;

    UnlockRedDiamondTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Games.getAchievementsClient(owner.activity, GoogleSignIn.getLastSignedInAccount
                (owner.activity)).unlock(owner.activity.getString(R.string.achievement_diamante_rojo));
    }
}
