// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInResult of Google Play services,
// with its status (com.google.android.gms.common.api.Status) reduced to the message.
package com.google.android.gms.auth.api.signin;

/**
 * Reports a sign-in outcome; success here means an account is present, whereas Play services takes
 * success from its status.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, String statusMessage) {
        this.account = account;
        this.status = new Status(statusMessage);
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private final String message;

        Status(String message) {
            this.message = message;
        }

        public String getStatusMessage() {
            return message;
        }
    }
}
