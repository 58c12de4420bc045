/*
 * Handler for the OK button of the ads-policy dialog that writes isFirstRun=false synchronously
 * with commit into the given preferences, so AdsPolicyDialogTask stops showing the dialog.
 */
package com.elratec.halloweenzombie;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class FirstRunDismissListener implements DialogInterface.OnClickListener {
    final AdsPolicyDialogTask owner;
    final SharedPreferences preferences;

    FirstRunDismissListener(AdsPolicyDialogTask owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface listener, int buttonId) {
        preferences.edit().putBoolean("isFirstRun", false).commit();
    }
}
