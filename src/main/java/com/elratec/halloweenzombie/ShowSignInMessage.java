/*
 * Runnable that shows an alert built on the owner's activity, holding the signgoogle string and an
 * OK button that only closes it.
 */
package com.elratec.halloweenzombie;

import android.app.AlertDialog;

final class ShowSignInMessage implements Runnable {
    final AndroidPlatformServices owner;

    ShowSignInMessage(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String message = this.owner.activity.getString(R.string.signgoogle);
        new AlertDialog.Builder(this.owner.activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
