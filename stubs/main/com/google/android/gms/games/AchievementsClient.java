// Stands in for com.google.android.gms.games.AchievementsClient of Google Play services: it keeps
// the unlocked achievement ids, which the achievements screen's Intent carries (EXTRA_UNLOCKED).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED";

    private final ArrayList<String> unlocked = new ArrayList<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked)));
    }
}
