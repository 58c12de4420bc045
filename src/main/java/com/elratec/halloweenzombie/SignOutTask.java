/*
 * Signs the Games account out on the UI thread, using the same default Games options as SignInTask
 * so the same client state is cleared.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignOutTask implements Runnable {
    final AndroidPlatformServices owner;

    SignOutTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(owner.activity, signInOptions);
        // Registering the listener with the activity ties the callback to that activity's
        // lifecycle, and SignOutCompleteListener then does nothing with the result.
        signInClient.signOut().addOnCompleteListener(owner.activity, new
                SignOutCompleteListener(this));
    }
}
