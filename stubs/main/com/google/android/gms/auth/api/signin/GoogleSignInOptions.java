// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play services:
// only the games sign-in options the code uses.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
