// Stand-in for the AdMob ad request (ad services are not rebuilt). It carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** The main screen's name for build(). */
        public AdRequest a() {
            return build();
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
