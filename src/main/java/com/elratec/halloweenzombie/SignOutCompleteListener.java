/*
 * Completion callback for the sign-out started by SignOutTask; onComplete is empty, so success and
 * failure are treated alike.
 */
package com.elratec.halloweenzombie;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SignOutCompleteListener implements OnCompleteListener<Void> {
    final SignOutTask owner;

    SignOutCompleteListener(SignOutTask owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull  Task<Void> task) {}
}
