/*
 * Starts the Google sign-in screen with the default Games options on the UI thread.
 */
package com.elratec.halloweenzombie;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignInTask implements Runnable {
    final AndroidPlatformServices owner;

    SignInTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(owner.activity, signInOptions);

        Intent intent = signInClient.getSignInIntent();
        // The result comes back to AndroidLauncher.onActivityResult under request code 9001, which
        // that class checks against its own signInRequestCode, so both values must stay equal.
        owner.activity.startActivityForResult(intent, owner.signInRequestCode);
    }
}
