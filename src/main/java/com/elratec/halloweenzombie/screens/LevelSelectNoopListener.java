/*
 * Listener whose touchDown returns true so it receives touchUp, and whose touchUp does nothing, so
 * a touch on its actor is reported handled with no effect; the stored screen is never read.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class LevelSelectNoopListener extends InputListener {

    final LevelSelectScreen screen;

    LevelSelectNoopListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    }

}
