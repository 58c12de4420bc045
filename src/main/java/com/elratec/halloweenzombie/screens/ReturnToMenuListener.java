/*
 * On release, disposes the ConstructScreen this listener was built with and makes a new
 * MenuScreen2 current, using that screen's game reference.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class ReturnToMenuListener extends InputListener {
    final ConstructScreen screen;

    ReturnToMenuListener( ConstructScreen screen ) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // screen.game is read after dispose, so dispose must leave that field usable.
        screen.dispose();
        screen.game.setScreen(new MenuScreen2(screen.game));
    }
}
