/*
 * Completion callback for the sign-out that AndroidLauncher starts after a 10001 result; its empty
 * onComplete ignores whether the sign-out succeeded.
 */
package com.elratec.halloweenzombie;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SignOutListener implements OnCompleteListener<Void> {
    final AndroidLauncher launcher;

    SignOutListener(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task0) {}

}
