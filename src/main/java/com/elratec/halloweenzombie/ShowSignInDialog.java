/*
 * Runnable that shows an alert built on the owner's activity, with the signgoogle string and an OK
 * button whose null listener only dismisses it.
 */
package com.elratec.halloweenzombie;

import android.app.AlertDialog;

final class ShowSignInDialog implements Runnable {
    final AndroidPlatformServices owner;

    ShowSignInDialog(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String message = this.owner.activity.getString(R.string.signgoogle);
        new AlertDialog.Builder(this.owner.activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
