/*
 * Stage that, on the first BACK or ESCAPE press while the owning LevelScreen2's exitDialogShown
 * flag is clear, sets that flag and opens a fixed-size modal quit dialog whose text and yes and no
 * buttons come from the screen's bundle; the key is then always passed on to normal Stage
 * handling.
 */
package com.elratec.halloweenzombie.exit;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitStage extends Stage {
    final LevelScreen2 level;

    ExitStage(LevelScreen2 screen, Viewport viewport) {
        super(viewport);
        level = screen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!level.exitDialogShown && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            level.exitDialogShown = true;
            final QuitDialog exitDialog = new QuitDialog(this, "", level.skin, "dialog");
            // The position is computed before setWidth(200), so it uses the dialog's width from
            // construction, not the final 200.
            exitDialog.setPosition(exitDialog.getWidth() * 2
                    - exitDialog.getWidth() / 7, 400);
            exitDialog.scaleBy(0.2F);
            exitDialog.setWidth(200);
            exitDialog.setHeight(160);
            exitDialog.getButtonTable().pad(10);
            exitDialog.getButtonTable().defaults().height(60);
            exitDialog.getButtonTable().defaults().width(70);
            exitDialog.setModal(true);
            exitDialog.setMovable(false);
            exitDialog.setResizable(false);
            exitDialog.text(level.bundle.get("salir"));
            exitDialog.button(level.bundle.get("si"), true);
            exitDialog.button(level.bundle.get("no"), false);
            level.stage.addActor(exitDialog);
        }
        return super.keyDown(keyCode);
    }
}
