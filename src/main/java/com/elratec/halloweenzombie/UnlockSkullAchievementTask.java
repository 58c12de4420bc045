/*
 * Unlocks the achievement whose id is the achievement_calavera string for the last signed-in
 * account; unlockAchievement posts it only for "logro_calavera" and only while isSignedIn is true.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class UnlockSkullAchievementTask implements Runnable {
    final AndroidPlatformServices owner;

    UnlockSkullAchievementTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Games.getAchievementsClient(owner.activity, GoogleSignIn.getLastSignedInAccount(owner.activity))
                .unlock(owner.activity.getString(R.string.achievement_calavera));
        }
}
