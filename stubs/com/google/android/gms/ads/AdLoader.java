// Stand-in for the AdMob native ad loader (ad services are not rebuilt): there is no ad to serve,
// so every load reports onAdFailedToLoad on the main thread and no native ad is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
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

    public static final class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped here, so unlike AdMob, no native ad ever reaches it.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /** The main screen's name for build(). */
        public AdLoader a() {
            return build();
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
