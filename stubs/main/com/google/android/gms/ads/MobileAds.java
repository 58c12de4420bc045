// Stands in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK. There is no ad
// network here, so there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
