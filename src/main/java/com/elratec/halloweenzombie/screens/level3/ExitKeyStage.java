package com.elratec.halloweenzombie.screens.level3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Stage que escucha las teclas de salida y muestra un dialogo preguntando al jugador si quiere salir del juego.
 */
class ExitKeyStage extends Stage {

    /**
     * Screen that supplies the finishing flag, skin, bundle and the stage the dialog is added to.
     */
    final GameScreen game;

    ExitKeyStage(GameScreen game, Viewport viewport) {
        super(viewport);
        this.game = game;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // BACK or key code 131 opens the dialog, but only while finishing is false.
        if (!game.finishing && (keyCode == Input.Keys.BACK || keyCode == 131)) {
            game.finishing = true;

            //Se configura el dialogo que pregunta al usuario si quiere realmente salir o continuar en el juego
            Dialog dialog = new GameExitDialog(this, "", game.skin, "dialog");
            // Uses the width from before setWidth(200); a width of 140 gives x = 280 - 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400); // hardcoded
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(game.bundle.get("salir"));
            dialog.button(game.bundle.get("si"), true);
            dialog.button(game.bundle.get("no"), false);
            game.stage.addActor(dialog);
        }
        // The key always reaches Stage too, whether or not a dialog opened.
        return super.keyDown(keyCode);
    }//keyDown

}//ExitKeyStage
