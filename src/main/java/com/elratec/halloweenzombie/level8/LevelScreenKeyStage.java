/*
 * Watches this stage for BACK or ESCAPE and, unless the owning LevelScreen is already
 * transitioning, raises a modal, fixed-size quit dialog labelled from the bundle keys salir, si
 * and no. The transitioning flag is set before the dialog appears, and LevelScreenQuitDialog
 * clears it in one of its branches. Until then, repeated presses do not stack dialogs.
 */
package com.elratec.halloweenzombie.level8;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelScreenKeyStage extends Stage {
    final LevelScreen owner;

    LevelScreenKeyStage(LevelScreen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!owner.transitioning) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                owner.transitioning = true;
                Dialog frame = new LevelScreenQuitDialog(this, "", owner.skin, "dialog");
                // With w as the width before the resize, x = 13w/7, and y is fixed at 400.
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
