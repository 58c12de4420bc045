// Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services. The
// last signed-in account is kept in this process until GoogleSignInClient.signOut().
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    /** Extras of the Intent the sign-in screen returns: the account's name, or a failure message. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.ACCOUNT_NAME";
    public static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.auth.STATUS_MESSAGE";

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
