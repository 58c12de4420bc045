/*
 * Touch listener for a MenuScreen2 button that starts the game-services sign-in on release, but
 * only if the player is not already signed in. Releasing it while signed in does nothing.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class OptionToggleListener extends InputListener {
    final MenuScreen2 screen;

    OptionToggleListener( MenuScreen2 screen ) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        // Claims the press so that touchUp is delivered to this listener.
        return true;
    }


    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        if (!ZombieGame.services.isSignedIn()) {
            ZombieGame.services.startSignIn();
        }
    }
}
