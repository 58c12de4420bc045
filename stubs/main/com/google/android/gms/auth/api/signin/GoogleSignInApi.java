// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInApi of Google Play services.
// It reads the result that the sign-in screen put in its Intent: the signed-in account's name
// (GoogleSignIn.EXTRA_ACCOUNT_NAME), or none and maybe a message (EXTRA_STATUS_MESSAGE) on failure.
// A success makes that account the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME);
        if (name == null) {
            String message = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE);
            return new GoogleSignInResult(null, message);
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount(name);
        return new GoogleSignInResult(GoogleSignIn.lastAccount, null);
    }
}
