package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class StartGameListener extends InputListener {
    final GameOverScreen screen;

    StartGameListener( GameOverScreen screen ) {
        this.screen = screen;
    }

    /**
     * Returning true claims the touch, so the matching touchUp reaches this listener.
     */
    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // Submit, save and the unlock checks run only on Android. Other platforms skip straight to
        // level selection.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(ZombieGame.services.getScore());
                ZombieGame.services.save();
                // Each check passes the same constant twice and shows the following level's
                // screen. Several can fire at once.
                if (ZombieGame.services.isUnlocked(ZombieGame.LEVEL_1, ZombieGame.LEVEL_1)) {
                    ZombieGame.services.showScreen(ZombieGame.LEVEL_2);
                }
                if (ZombieGame.services.isUnlocked(ZombieGame.LEVEL_3, ZombieGame.LEVEL_3)) {
                    ZombieGame.services.showScreen(ZombieGame.LEVEL_4);
                }
                if (ZombieGame.services.isUnlocked(ZombieGame.LEVEL_5, ZombieGame.LEVEL_5)) {
                    ZombieGame.services.showScreen(ZombieGame.LEVEL_6);
                }
                if (ZombieGame.services.isUnlocked(ZombieGame.LEVEL_7, ZombieGame.LEVEL_7)) {
                    ZombieGame.services.showScreen(ZombieGame.LEVEL_8);
                }
                if (ZombieGame.services.isUnlocked(ZombieGame.LEVEL_9, ZombieGame.LEVEL_9)) {
                    ZombieGame.services.showScreen(ZombieGame.LEVEL_10);
                }
                break;
            default:
                break;
        }
        // The game-over screen is disposed before level selection replaces it, so it must not be
        // used afterwards.
        screen.dispose();
        screen.game.setScreen(new LevelSelectScreen(screen.game));
    }
}
