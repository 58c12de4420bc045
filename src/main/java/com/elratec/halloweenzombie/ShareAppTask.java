/*
 * Opens the system chooser, titled with the sharevia string, for the plain-text share intent the
 * owner builds from the downloadfromgoogle string.
 */
package com.elratec.halloweenzombie;

import android.content.Intent;

final class ShareAppTask implements Runnable {
    final AndroidPlatformServices owner;

    ShareAppTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.startActivity(Intent.createChooser(owner.createShareIntent(),
                owner.activity.getString(R.string.sharevia)));
    }
}
