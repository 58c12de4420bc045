/*
 * Level button listener. Each instance keeps one level string and, on release, disposes the
 * LevelSelectScreen and then asks that screen to start the level.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class SelectLevelListener extends InputListener {
    final LevelSelectScreen screen;
    final String level;

    SelectLevelListener( LevelSelectScreen screen, String level ) {
        this.screen = screen;
        this.level = level;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        // startLevel is called on the screen after it has been disposed, so that method must rely
        // only on state that dispose leaves usable.
        screen.dispose();
        screen.startLevel(level);
    }
}
