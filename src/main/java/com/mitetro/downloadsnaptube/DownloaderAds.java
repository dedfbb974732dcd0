package com.mitetro.downloadsnaptube;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderCard;

/**
 * Loads the screens' ads; does nothing while DownloaderCard says ads are off.
 */
public class DownloaderAds {

    /**
     * Loads an interstitial and shows it once it has loaded.
     */
    public static void LoadInter(Activity activity) {
        if (!DownloaderCard.adsOn) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a banner into the given container.
     */
    public static void LoadBanner(Activity activity, LinearLayout container) {
        if (!DownloaderCard.adsOn) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
