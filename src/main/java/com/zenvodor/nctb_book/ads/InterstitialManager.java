/*
 * Keeps one process-wide interstitial ad. It is created on the first request, loaded right away,
 * and loaded again each time it closes, so later callers get an ad that is loading or ready. A
 * banner counter is kept in the "myprefs" SharedPreferences, and on every third count it asks a
 * BannerGate whether banners are allowed.
 */
package com.zenvodor.nctb_book.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvodor.nctb_book.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {

    /**
     * Shared static instance, built with the application context rather than the caller's context.
     */
    private static InterstitialAd interstitialAd;

    public static InterstitialAd getInterstitialAd(Context application) {

        // The setup runs only on the first call; later calls return the same object whatever
        // context they pass.
        if (interstitialAd == null) {
            final AdRequest adRequest = AdRequestFactory.buildAdRequest();
            interstitialAd = new InterstitialAd(application.getApplicationContext());
            interstitialAd.setAdUnitId(AppUtils.admobInterstitialId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The same request built at creation is reused for every reload.
                    interstitialAd.loadAd(adRequest);
                    // Load the next interstitial.

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

            interstitialAd.loadAd(adRequest);
        }

        return interstitialAd;
    }


    /**
     * At every multiple of 3 the gate is asked. If banners are not allowed, the decrement and the
     * increment cancel out, so the count stays put and the gate is asked again on the next call.
     * Example: at 3 and not allowed it stays 3; allowed, it becomes 4.
     */
    public static void incrementBannerCount( Application application, BannerGate bannerGate) {
        SharedPreferences myPrefs = application.getSharedPreferences("myprefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        int bannerCount=myPrefs.getInt("banner_count",0);
        //auto increment the viewed banner check count
        if((bannerCount>0)&&(bannerCount%3==0)){
            if(!bannerGate.isBannerAllowed()){
                bannerCount--;
            }
        }
        bannerCount++;
        editor.putInt("banner_count",bannerCount);
        editor.apply();


    }
    public static void requestBannerCheck(Application application, BannerGate bannerGate) {
        // The gate's answer is discarded here.
        bannerGate.isBannerAllowed();
    }
}
