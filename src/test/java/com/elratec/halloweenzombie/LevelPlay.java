package com.elratec.halloweenzombie;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elratec.halloweenzombie.screens.LoadingScreen;

/**
 * Test helper: opens levels the way the game does (through LoadingScreen) on the device stand-in,
 * and plays them with the on-screen controls of control.Hud.
 */
class LevelPlay {
    final Device device = Device.start(AndroidLauncher.class);

    LevelPlay() {
        device.frames(3);
    }

    Game game() {
        return (Game) Gdx.app.getApplicationListener();
    }

    Screen screen() {
        return game().getScreen();
    }

    /** Opens the level part the way the story screen does, and waits until it shows. */
    Screen open(String levelId) {
        game().setScreen(new LoadingScreen((ZombieGame) game(), levelId));
        for (int n = 0; n < 600 && screen() instanceof LoadingScreen; n++) device.frames(1);
        return screen();
    }

    void left(double seconds) {
        device.hold(63, 24, seconds);
    }

    void right(double seconds) {
        device.hold(167, 24, seconds);
    }

    void jump() {
        device.tap(648, 24);
    }

    void shoot() {
        device.tap(745, 24);
    }

    /** The first actor of the type on the stage that takes input, or null. */
    <T extends Actor> T actor(Class<T> type) {
        for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) {
            if (type.isInstance(a)) return type.cast(a);
        }
        return null;
    }
}
