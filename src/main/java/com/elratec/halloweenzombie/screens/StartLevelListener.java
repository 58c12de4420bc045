/*
 * Advance-button listener for MenuScreen. On release it disposes the menu, freeing its stage,
 * fonts and music, then shows a LoadingScreen for the menu's levelName.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class StartLevelListener extends InputListener {
    final MenuScreen menu;

    StartLevelListener( MenuScreen menu ) {
        this.menu = menu;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        menu.dispose();
        // menu.game and menu.levelName are read after dispose, which leaves both fields in place.
        menu.game.setScreen(new LoadingScreen(menu.game, menu.levelName));
    }
}
