// Stands in for com.google.android.gms.auth.api.Auth of Google Play services: only its
// GoogleSignInApi entry point.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
