/*
 * Opens a modal exit dialog on one level screen when the back key or Escape arrives, then still
 * passes the key to the base Stage. The screen's levelFinished flag is the shared state: this
 * handler sets it, and the dialog's answer decides whether it is cleared or the level is left.
 */
package com.elratec.halloweenzombie.levels4;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyRouterStage extends Stage {
    final ZombieLevelScreen outer;

    BackKeyRouterStage(ZombieLevelScreen screen, Viewport viewport) {
        super(viewport);
        this.outer = screen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // 4 = Android BACK, 131 = ESCAPE
        if (!this.outer.levelFinished && ((keyCode == 4) || (keyCode == 131))) {
            // The guard above only holds while this stays set, so a held or repeated key cannot
            // open a second dialog.
            this.outer.levelFinished = true;
            Dialog ExitBackdrop = new ExitPromptDialog(this, "", this.outer.uiSkin, "dialog");
            // The width used here is the pre-resize one, not 200. A width of 140 gives 2 * 140 -
            // 140 / 7 = 260.
            ExitBackdrop.setPosition(ExitBackdrop.getWidth() * 2.0f - ExitBackdrop.getWidth() / 7.0f, 400.0f);
            ExitBackdrop.scaleBy(0.2f, 0.2f);
            ExitBackdrop.setWidth(200.0f);
            ExitBackdrop.setHeight(160.0f);
            ExitBackdrop.getButtonTable().pad(10.0f);
            ExitBackdrop.getButtonTable().defaults().height(60.0f);
            ExitBackdrop.getButtonTable().defaults().width(70.0f);
            ExitBackdrop.setModal(true);
            ExitBackdrop.setMovable(false);
            ExitBackdrop.setResizable(false);
            ExitBackdrop.text(this.outer.bundle.get("salir"));
            ExitBackdrop.button(this.outer.bundle.get("si"), (Object) true);
            ExitBackdrop.button(this.outer.bundle.get("no"), (Object) false);
            this.outer.stage.addActor(ExitBackdrop);
        }
        return super.keyDown(keyCode);
    }
}
