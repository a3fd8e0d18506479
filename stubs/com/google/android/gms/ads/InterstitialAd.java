// Stand-in for the AdMob interstitial (ad services are not rebuilt): there is no ad to serve, so
// every load reports onAdFailedToLoad on the main thread and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad service is asked, so the unit id is not needed.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        NoFill.post(new NoFill.ListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }

    /** isLoaded: never, there is no ad. */
    public boolean b() {
        return false;
    }

    /** show: nothing to show. */
    public void c() {
    }
}
