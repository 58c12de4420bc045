// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play services:
// the account the sign-in screen returned, known by its name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
