// Stands in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK. There is
// no ad network: loadAd loads at once from nothing, and show() puts up a plain dialog standing for
// the ad, whose Open button counts as a click-through (onAdLeftApplication) and whose Close button
// closes it (onAdClosed). An ad is shown once, then must be loaded again.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Like the SDK, the load is reported on the main thread afterwards, so a listener set right
    // after loadAd still hears onAdLoaded.
    public void loadAd(AdRequest request) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context).setTitle(adUnitId).setMessage("Ad")
                .setPositiveButton("Open", (dialog, which) -> listener.onAdLeftApplication())
                .setNegativeButton("Close", (dialog, which) -> listener.onAdClosed())
                .setCancelable(false).show();
        listener.onAdOpened();
    }
}
