/*
 * Sign-out button listener: touchDown returns true so scene2d delivers the matching touchUp, and
 * touchUp signs the player out through the platform services only when they report an active
 * sign-in.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class GoogleSignOutListener extends InputListener {

    final MenuScreen2 screen;

    GoogleSignOutListener(MenuScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if(ZombieGame.services.isSignedIn()){
            ZombieGame.services.signOut();
        }
    }

}
