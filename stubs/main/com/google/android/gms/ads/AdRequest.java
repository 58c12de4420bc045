// Stands in for com.google.android.gms.ads.AdRequest (and its Builder) of the Google Mobile Ads SDK.
// With no ad network the request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
