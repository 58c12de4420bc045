package com.elratec.halloweenzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /** A libGDX app with one screen: a button that counts its taps, BACK caught by the stage. */
    public static class Launcher extends AndroidApplication {
        final ButtonGame game = new ButtonGame();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initialize(game, new AndroidApplicationConfiguration());
        }
    }

    static class ButtonGame extends Game {
        int taps;
        boolean back;

        @Override
        public void create() {
            setScreen(new ScreenAdapter() {
                final Stage stage = new Stage(new StretchViewport(800, 480));

                {
                    TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
                    style.font = new BitmapFont();
                    TextButton button = new TextButton("Tap me", style);
                    button.setBounds(300, 200, 200, 80);
                    button.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            button.setText("Tapped " + ++taps);
                        }
                    });
                    stage.addActor(button);
                    stage.addListener(new InputListener() {
                        @Override
                        public boolean keyDown(InputEvent event, int keycode) {
                            back |= keycode == Input.Keys.BACK;
                            return true;
                        }
                    });
                    Gdx.input.setInputProcessor(stage);
                    Gdx.input.setCatchKey(Input.Keys.BACK, true);
                }

                @Override
                public void render(float delta) {
                    stage.act(delta);
                    stage.draw();
                }

                @Override
                public void resize(int width, int height) {
                    stage.getViewport().update(width, height, true);
                }
            });
        }
    }

    @Test
    public void deviceDrawsTapsAndSendsBack() {
        Device device = Device.start(Launcher.class);
        device.frames(3);
        ButtonGame game = ((Launcher) device.activity).game;
        device.tap(400, 240);
        assertEquals(1, game.taps);
        device.step("back");
        assertTrue(game.back);
        String seen = device.describe();
        System.out.println(seen);
        assertTrue(seen, seen.contains("TextButton \"Tapped 1\" 300,200 200x80"));
    }
}
