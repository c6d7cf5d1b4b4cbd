package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's InterstitialAd, no network: loadAd makes it loaded; show() uses the
 * loaded ad up and reports onAdClosed.
 */
public class InterstitialAd {

    private boolean mLoaded = false;
    private AdListener mAdListener = null;

    public InterstitialAd(Context argContext) {
    }

    public void setAdUnitId(String argAdUnitId) {
    }

    public void setAdListener(AdListener argAdListener) {
        mAdListener = argAdListener;
    }

    public void loadAd(AdRequest argAdRequest) {
        // Loaded at once with no onAdLoaded, unlike the SDK.
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            if (mAdListener != null) mAdListener.onAdClosed();
        }
    }
}
