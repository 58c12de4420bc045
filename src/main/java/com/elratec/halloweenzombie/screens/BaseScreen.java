package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Screen;

/**
 * Base of every screen: holds the game it is built with, so subclasses can switch screens and
 * reach the shared assets. The Screen methods do nothing here; subclasses call them through super.
 */
public abstract class BaseScreen implements Screen {
    public ZombieGame game;
    /** Set by dispose(); a level screen's render() stops there once it has disposed itself. */
    protected boolean disposed;

    public BaseScreen(ZombieGame game) {
        this.game = game;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
