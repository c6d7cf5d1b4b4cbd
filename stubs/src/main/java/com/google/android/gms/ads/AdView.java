package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner AdView, no network: loadAd "loads" at once and tells the
 * listener onAdLoaded, posted, so a listener set right after loadAd hears it.
 */
public class AdView extends View {

    private AdListener mAdListener = null;

    public AdView(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
    }

    public void setAdListener(AdListener argAdListener) {
        mAdListener = argAdListener;
    }

    public void loadAd(AdRequest argAdRequest) {
        // Always succeeds here; the SDK can fail loading.
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }
}
