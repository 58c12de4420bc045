/*
 * Stage that watches for the back key. When that key arrives, it switches the app to on-demand
 * rendering and requests one frame. It then makes a new MenuScreen2 the current screen and
 * disposes itself. Every other key goes straight to the stage's normal handling.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage extends Stage {
    final LevelSelectScreen screen;
    final ZombieGame game;

    BackKeyStage( LevelSelectScreen screen, Viewport viewport, ZombieGame game ) {
        super(viewport);
        this.screen = screen;
        this.game = game;
    }

    @Override
    public boolean keyDown (int keyCode) {
        // 4 is the Android back key
        if (keyCode == 4) {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            game.setScreen(new MenuScreen2(game));
            this.dispose();
        }
        // This runs for every key, including the back key, so the base stage still dispatches the
        // event to its actors.
        return super.keyDown(keyCode);
    }
}
