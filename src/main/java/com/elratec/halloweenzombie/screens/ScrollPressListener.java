/*
 * Keeps MenuScreen's scrolling flag true while the text panel is pressed and false after release.
 * ScrollTask reads the flag to choose the scroll direction.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class ScrollPressListener extends InputListener {

    final MenuScreen menu;

    ScrollPressListener( MenuScreen menu ) {
        this.menu = menu;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        menu.scrolling = true;
        // Return true to indicate the event was handled
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // touchUp only reaches this listener because touchDown returned true.
        menu.scrolling = false;

    }
}
