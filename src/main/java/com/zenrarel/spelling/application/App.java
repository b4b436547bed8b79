/*
 * Sets up ads and billing only when the ads manager reports that ads are available. For users
 * without premium, it registers ad unit ids for two networks, initialises one network, and then
 * preloads interstitial and rewarded ads.
 */
package com.zenrarel.spelling.application;

import android.app.Application;

import com.sdk.billinglibrary.Billing;

import ads.AdsManager;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if(!AdsManager.isAvailable(this)) { // ads and billing are not set up without this check passing
            return;
        }

        // loadAds is handed to Billing.init as a callback instead of being called here, so the
        // premium check happens when billing invokes it.
        Billing.init(this, false, this::loadAds);
    }

    private void loadAds() {
        if(!Billing.isPremium()) { // если не куплена премиум-версия, то загружаем рекламу
            AdsManager.setBannerId("YANDEX", "R-M-0000000-2");
            AdsManager.setInterstitialId("YANDEX", "R-M-0000000-1");
            AdsManager.setNativeId("YANDEX", "R-M-0000000-3");
            AdsManager.setBannerId("ADMOB", "ca-app-pub-0000000000000000/0000000001");
            AdsManager.setNativeId("ADMOB", "ca-app-pub-0000000000000000/0000000002");
            AdsManager.setInterstitialId("ADMOB", "ca-app-pub-0000000000000000/0000000003");
            AdsManager.setAppOpenId("ADMOB", "ca-app-pub-0000000000000000/0000000004");
            AdsManager.setRewardedId("ADMOB", "ca-app-pub-0000000000000000/0000000005");

            // initSdks is passed as the completion callback, so preloading is requested through
            // network initialisation rather than immediately.
            AdsManager.initNetwork(this, "ADMOB", this::initSdks);
        }
    }

    private void initSdks() {
        AdsManager.preloadInterstitial(this);
        AdsManager.preloadRewarded(this);
    }
}
