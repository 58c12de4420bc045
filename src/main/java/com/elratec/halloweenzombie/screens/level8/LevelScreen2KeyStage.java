/*
 * Adds a confirm-to-quit step to LevelScreen2. BACK or ESCAPE sets finished and puts a modal
 * yes/no dialog on the screen's stage, sized 200 by 160 and scaled up by 0.2. Because finished is
 * checked first, later presses pass straight to the base Stage until LevelScreen2QuitDialog resets
 * it.
 */
package com.elratec.halloweenzombie.screens.level8;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelScreen2KeyStage extends Stage {
    final LevelScreen2 owner;

    LevelScreen2KeyStage(LevelScreen2 owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }
    @Override
    public boolean keyDown(int keyCode) {
        if(!owner.finished) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                owner.finished = true;
                Dialog frame = new LevelScreen2QuitDialog(this, "", owner.skin, "dialog");
                // x comes from the width w before the resize as 2w - w/7, so w = 70 yields 130,
                // and y stays at 400.
                frame.setPosition(frame.getWidth() * 2 - frame.getWidth() / 7, 400);
                frame.scaleBy(.2F, .2F);
                frame.setWidth(200);
                frame.setHeight(160);
                frame.getButtonTable().pad(10);
                frame.getButtonTable().defaults().height(60);
                frame.getButtonTable().defaults().width(70);
                frame.setModal(true);
                frame.setMovable(false);
                frame.setResizable(false);
                frame.text(owner.bundle.get("salir"));
                frame.button(owner.bundle.get("si"), true);
                frame.button(owner.bundle.get("no"), false);

                owner.stage.addActor(frame);
            }
        }
        return super.keyDown(keyCode);
    }
}
