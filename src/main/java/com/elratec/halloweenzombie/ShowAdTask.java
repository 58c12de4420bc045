/*
 * Shows the shared interstitial only when it has been created and has finished loading, so a call
 * before prepareInterstitial or before the load completes does nothing.
 */
package com.elratec.halloweenzombie;

final class ShowAdTask implements Runnable {
    final AndroidPlatformServices owner;

    ShowAdTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (AndroidPlatformServices.interstitialAd != null) {
            if (AndroidPlatformServices.interstitialAd.isLoaded()) {
                AndroidPlatformServices.interstitialAd.show();
            }
        }
    }
}
