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

    /**
     * Returning true claims the touch, so the matching touchUp reaches this listener.
     */
    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // Score submission, saving and the unlock checks run only on Android. Every other platform
        // goes straight to the menu.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(ZombieGame.services.getScore());
                ZombieGame.services.save();
                // Each check passes the same constant twice and, when it holds, shows the next
                // level's screen. Several can fire in one tap.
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
        // The game-over screen is disposed before the menu replaces it, so nothing on it may be
        // used afterwards.
        screen.dispose();
        screen.game.setScreen(new MenuScreen2(screen.game));
    }
}
