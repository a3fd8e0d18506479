// Stand-in for the AdMob native ad options (ad services are not rebuilt). It carries nothing.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * The options are dropped here; AdMob's builder keeps them for the ad.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /** The main screen's name for build(). */
        public NativeAdOptions a() {
            return build();
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
