/*
 * Touch listener that, when a press on its actor is released, disposes the owning MenuScreen2 and
 * then asks the application to quit.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class ExitGameListener extends InputListener {
    final MenuScreen2 screen;

    ExitGameListener( MenuScreen2 screen ) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // The screen is disposed before exit is requested, so its resources are freed ahead of
        // shutdown.
        screen.dispose();
        Gdx.app.exit();
    }
}
