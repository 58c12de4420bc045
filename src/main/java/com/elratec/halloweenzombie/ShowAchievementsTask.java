/*
 * Runnable that fetches the achievements screen intent for the last signed-in account and passes
 * it to AchievementsIntentListener.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

final class ShowAchievementsTask implements Runnable {
    final AndroidPlatformServices owner;

    ShowAchievementsTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The intent arrives asynchronously, so run returns before the screen is launched.
        Games.getAchievementsClient(owner.activity, GoogleSignIn.getLastSignedInAccount(owner.activity)).getAchievementsIntent()
                .addOnSuccessListener(new AchievementsIntentListener(this));
    }
}
