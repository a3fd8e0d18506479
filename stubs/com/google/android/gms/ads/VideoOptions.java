// Stand-in for the AdMob native video options (ad services are not rebuilt). It carries nothing.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** The main screen's name for build(). */
        public VideoOptions a() {
            return build();
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
