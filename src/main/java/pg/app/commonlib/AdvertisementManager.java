package pg.app.commonlib;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * @description Various utility functions to easily work with Advertisement (Banner ad & Interstitial Ads)
 *
 */
public class AdvertisementManager {

    /**
     * Static, so the display interval is shared by every AdvertisementManager instance and a new
     * instance does not reset it; zero lets the first show pass once the interval has elapsed
     * since the epoch.
     */
    private static long mLastAdDisplayTimestamp = 0; //Say Zero since no ad is displayed yet
    private AdView mBannerAdView = null;
    private InterstitialAd mInterstitialAd = null;
    private int mInterstitialAdDisplayIntervalSec = 0;
    private AdListener mInterstitialAdListener = null;

    /**
     * Constructor to initialize AdvertisementManager, Initialize parameters, Loads first ad etc...
     * @param argContext
     * @param argBannerAdView
     * @param argInterstitialAdUnitId If empty then interstitial ad will not be displayed
     * @param argInterstitialAdDisplayIntervalSec
     */
    public AdvertisementManager(Context argContext, AdView argBannerAdView, String argInterstitialAdUnitId, int argInterstitialAdDisplayIntervalSec){
        mBannerAdView = argBannerAdView;
        // Only the exact empty string skips interstitial setup; a null id still reaches
        // setAdUnitId, and with no interstitial every show call falls through to the listener
        // fallback.
        if(!"".equals(argInterstitialAdUnitId)) {
            mInterstitialAd = new InterstitialAd(argContext);
            mInterstitialAd.setAdUnitId(argInterstitialAdUnitId);
            // The first interstitial is requested here so one may already be loaded by the first
            // ShowInterstitialAd call.
            RequestNewInterstitialAd();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Each shown interstitial is used once, so the next one is requested here
                    // before the caller's listener runs.
                    RequestNewInterstitialAd(); //Request for next ad after current ad is closed by user
                    if (mInterstitialAdListener != null)
                        mInterstitialAdListener.onAdClosed();
                }
            });
        }

        if(mBannerAdView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B49E0421B5B4BD80E234FBE36B0D161D")
                    .build();
            mBannerAdView.loadAd(adRequest);
            // The banner starts hidden and only becomes visible from onAdLoaded, so a failed load
            // leaves no empty space on screen.
            mBannerAdView.setVisibility(View.GONE); //Hide Banner ad since no ad to display
            mBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    //Once ad is loaded and ready to show, then only make it visible
                    mBannerAdView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Example: 30 gives a 30000 ms gap; 0 allows a show on every call once an ad is loaded.
        mInterstitialAdDisplayIntervalSec = argInterstitialAdDisplayIntervalSec;
    }

    /**
     * To add custom AdListener. The custom listener is notified when an interstitial ad is closed,
     * or when no ad was available to show.
     * @param argAdListener
     */
    public void AddInterstitialAdListener(AdListener argAdListener) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns
        // notifications off.
        mInterstitialAdListener = argAdListener;
    }

    /**
     * 'Private' method which actually loads new ad
     */
    private void RequestNewInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B49E0421B5B4BD80E234FBE36B0D161D")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * To show interstitial ad. Also checks screen display interval (Time difference between last
     * displayed and current display.
     */
    public void ShowInterstitialAd() {
        long tmpCurrentAdDisplayTimestamp = System.currentTimeMillis();

        //Check time difference and display interstitial ads only when it crosses the limit
        if((tmpCurrentAdDisplayTimestamp - mLastAdDisplayTimestamp) > (mInterstitialAdDisplayIntervalSec *1000)) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The timestamp moves forward only when an ad is actually shown, so a missing ad
                // does not restart the interval.
                mLastAdDisplayTimestamp = tmpCurrentAdDisplayTimestamp;
            } else {
                if (mInterstitialAd != null)
                    RequestNewInterstitialAd(); //An ad that failed to load is asked for again here
                if (mInterstitialAdListener != null)
                    mInterstitialAdListener.onAdClosed(); //Even if ad is not there, call listener so that
                // it can continue processing as usual
            }
        } else if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onAdClosed(); //No ad within the interval, so the caller goes on as usual
        }
    }
}
