// Stand-in for the Facebook Audience Network interstitial (ad services are not rebuilt): there is
// no ad to serve, so every load reports onError on the main thread and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    /** The error code Audience Network gives when it has no ad to serve. */
    private static final int NO_FILL = 1001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;

    /**
     * Context and placement id are ignored here; Audience Network's interstitial uses both to load
     * an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, new AdError(NO_FILL, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }
}
