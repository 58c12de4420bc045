/*
 * Receives the achievements intent once the Play Games task succeeds and launches it from the
 * owner's activity, so the result returns under signInRequestCodeOne.
 */
package com.elratec.halloweenzombie;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

final class AchievementsIntentListener implements OnSuccessListener<Intent> {
    final ShowAchievementsTask parent;

    AchievementsIntentListener(ShowAchievementsTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Intent intent) {
        parent.owner.activity.startActivityForResult(intent, parent.owner.signInRequestCodeOne);
    }
}
