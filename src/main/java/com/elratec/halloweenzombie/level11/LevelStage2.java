package com.elratec.halloweenzombie.level11;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Back/Escape handler of LevelScreen (written when the levels were joined: the package had none). The
 * dialog it opens is shown on the level's own stage.
 */
class LevelStage2 extends Stage {
    final LevelScreen owner;

    LevelStage2(LevelScreen levelScreen, Viewport viewport) {
        super(viewport);
        owner = levelScreen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // exitRequested blocks a second dialog while one is open. LevelExitDialog2 clears it when the answer is "no".
        if (!owner.exitRequested && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            owner.exitRequested = true;
            final Dialog dialog = new LevelExitDialog2(this, "", owner.skin, "dialog");
            dialog.setPosition((dialog.getWidth() * 2) - (dialog.getWidth() / 7), 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(owner.bundle.get("salir"));
            dialog.button(owner.bundle.get("si"), true);
            dialog.button(owner.bundle.get("no"), false);
            owner.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
