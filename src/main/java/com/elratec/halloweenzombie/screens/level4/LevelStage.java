/*
 * A Stage for the level screen that also listens for keys. Back or Escape opens a modal yes/no
 * exit dialog built from the level's skin and bundle texts. The level's exitDialogOpen flag blocks
 * a second dialog until this one resolves, and every key is still passed on to normal Stage
 * handling.
 */
package com.elratec.halloweenzombie.screens.level4;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelStage extends Stage {
    final LevelScreen level;

    LevelStage(final LevelScreen level, Viewport viewport) {
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back (4) or Escape (131) opens the exit confirmation
        if (!this.level.exitDialogOpen && (keyCode == 4 || keyCode == 131)) {
            this.level.exitDialogOpen = true;
            Dialog dialog = new ExitDialog(this, "", this.level.skin, "dialog");

            dialog.setPosition(dialog.getWidth() * 2.0F - dialog.getWidth() / 7.0F, 400.0F);
            dialog.scaleBy(0.2F, 0.2F);
            dialog.setWidth(200.0F);
            dialog.setHeight(160.0F);
            dialog.getButtonTable().pad(10.0F);
            dialog.getButtonTable().defaults().height(60.0F);
            dialog.getButtonTable().defaults().width(70.0F);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(this.level.bundle.get("salir"));
            // The true and false objects become the argument of ExitDialog.result, which picks
            // between leaving the level and closing the dialog.
            dialog.button(this.level.bundle.get("si"), true);
            dialog.button(this.level.bundle.get("no"), false);
            this.level.stage.addActor(dialog);
        }

        return super.keyDown(keyCode);
    }
}
