/*
 * Ad listener that LoadAdTask attaches to the shared interstitial, in which only
 * onAdLeftApplication has behaviour. Each time the user leaves the app through the ad, the stored
 * counter steps 0,1,2,3,4,5, and the leave at 5 resets it to 0 and saves today's date as the last
 * date. Because showDailyAd and prepareInterstitial act only when the last date differs from
 * today, that sixth leave stops daily ads until the date changes.
 */
package com.elratec.halloweenzombie;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final LoadAdTask owner;

    InterstitialListener(LoadAdTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int error) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
        // Any counter value outside 0 to 5 matches no branch and is left as it is.
        if(owner.owner.getLevel()==0){
            owner.owner.setLevel(1);
        }else if(owner.owner.getLevel()==1){
            owner.owner.setLevel(2);
        }else if(owner.owner.getLevel()==2){
            owner.owner.setLevel(3);
        }else if(owner.owner.getLevel()==3){
            owner.owner.setLevel(4);
        }else if(owner.owner.getLevel()==4){
            owner.owner.setLevel(5);
        }else if(owner.owner.getLevel()==5){
            owner.owner.setLevel(0);//Reinicio
            owner.owner.setLastDate(owner.owner.todayDate());//Guardamos esta fecha
        }
    }

    @Override
    public void onAdClosed() {

    }
}
