/*
 * Stage for the level screen that turns a Back or Escape key press into a modal yes/no ExitDialog,
 * built from the screen's skin and localized strings. Level10Screen.exitDialogOpen is shared with
 * ExitDialog, which clears it on no, so only one dialog is open at a time.
 */
package com.elratec.halloweenzombie.level10;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Escenario del nivel que captura la tecla de retroceso para abrir el dialogo
 * de confirmacion de salida.
 */
class ExitStage extends Stage{
    final Level10Screen screen;

   ExitStage(Level10Screen screen, Viewport viewport) {
        super(viewport);
        this.screen=screen;
    }

        @Override
        public boolean keyDown (int keyCode) {
            if (!screen.exitDialogOpen && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
                screen.exitDialogOpen = true;
                Dialog dialog = new ExitDialog(this, "", screen.skin,"dialog");
                // The position uses the dialog's width before setWidth(200) resizes it.
                dialog.setPosition(dialog.getWidth() * 2 - (dialog.getWidth()/7) ,400);
                dialog.scaleBy(0.2f,0.2f);
                dialog.setWidth(200);
                dialog.setHeight(160);
                dialog.getButtonTable().pad(10);
                dialog.getButtonTable().defaults().height(60);
                dialog.getButtonTable().defaults().width(70);
                dialog.setModal(true);
                dialog.setMovable(false);
                dialog.setResizable(false);
                dialog.text(screen.bundle.get("salir"));
                dialog.button(screen.bundle.get("si"), true);
                dialog.button(screen.bundle.get("no"), false);
                screen.stage.addActor(dialog);
            }
            // The key still goes on to the normal Stage handling, whether or not a dialog was
            // opened.
            return super.keyDown(keyCode);
        }
}
