/*
 * Touch listener for a MenuScreen2 button that asks the shared game services to share the game
 * when a press is released.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class ThirdActionListener extends InputListener {
    final MenuScreen2 screen;

    ThirdActionListener( MenuScreen2 screen ) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        // Returning true claims the press, so scene2d delivers the touchUp that calls shareGame.
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        ZombieGame.services.shareGame();
    }
}
