/*
 * Runs at app start to set the Flurry, AdMob and Chartboost identifiers and the Google Play store
 * choice on the shared AppKeys object, then start Flurry.
 */
package com.bridato.makeup.lite;

import com.selverel.libs.flurry.Flurry;
import com.selverel.utils.AppKeys;

public class Application extends com.selverel.makeup.base.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY";
        AppKeys.getShared().admobBannerIds = new String[] { "YOUR_ADMOB_BANNER_ID" };
        AppKeys.getShared().chartboostId = "YOUR_CHARTBOOST_APP_ID";
        AppKeys.getShared().chartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
        AppKeys.getShared().appStore = AppKeys.AppStore.GooglePlay;
        // Flurry is started with the same key string that was stored in flurryId.
        Flurry.init("YOUR_FLURRY_API_KEY");
    }
}
