/*
 * Loads a new ad request into the static interstitial created by prepareInterstitial, which must
 * run first, then attaches an InterstitialListener so this ad's events reach the counter logic.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.ads.AdRequest;

final class LoadAdTask implements Runnable {
    final AndroidPlatformServices owner;

    LoadAdTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        AndroidPlatformServices.interstitialAd.loadAd(adRequest);
        AndroidPlatformServices.interstitialAd.setAdListener(new InterstitialListener(this));
    }
}
