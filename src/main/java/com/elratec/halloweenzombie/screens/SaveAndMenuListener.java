/*
 * Game-over button listener that ends on the main menu. On Android only, it first submits the
 * score held by the game services and prepares an interstitial. It then runs five achievement
 * checks, each unlocking its achievement when matchesStoredValue holds. On every platform it then
 * disposes the GameOverScreen and shows a new MenuScreen2. The flow matches StartGameListener
 * except for the destination screen.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class SaveAndMenuListener extends InputListener {
    final GameOverScreen screen;

    SaveAndMenuListener( GameOverScreen screen ) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        // Returning true claims the press, so scene2d sends the touchUp that does all the work.
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // Only the Android case does any service work. Every other application type hits default
        // and goes straight to the screen change.
        switch (Gdx.app.getType()) {
            case Android:
                // The score is read back from the services and submitted in the same call, so
                // whatever value they hold at the moment of the tap is sent.
                ZombieGame.services.submitScore(ZombieGame.services.getScore());
                ZombieGame.services.prepareInterstitial();
                // Each check passes the same constant twice and, when it holds, unlocks the next
                // achievement. Several can fire in one tap.
                if (ZombieGame.services.matchesStoredValue(ZombieGame.tagA, ZombieGame.tagA)) {
                    ZombieGame.services.unlockAchievement(ZombieGame.skullAchievementId);
                }
                if (ZombieGame.services.matchesStoredValue(ZombieGame.tagB, ZombieGame.tagB)) {
                    ZombieGame.services.unlockAchievement(ZombieGame.tombAchievementId);
                }
                if (ZombieGame.services.matchesStoredValue(ZombieGame.tagC, ZombieGame.tagC)) {
                    ZombieGame.services.unlockAchievement(ZombieGame.greenDiamondAchievementId);
                }
                if (ZombieGame.services.matchesStoredValue(ZombieGame.tagD, ZombieGame.tagD)) {
                    ZombieGame.services.unlockAchievement(ZombieGame.redDiamondAchievementId);
                }
                if (ZombieGame.services.matchesStoredValue(ZombieGame.violetDiamondAchievementId, ZombieGame.violetDiamondAchievementId)) {
                    ZombieGame.services.unlockAchievement(ZombieGame.violetDiamondAchievementId);
                }
                break;
            default:
                break;
        }
        // Disposal comes before the switch, and screen.game is read afterwards, so dispose must
        // leave that field usable.
        screen.dispose();
        screen.game.setScreen(new MenuScreen2(screen.game));
    }
}
