// Stand-in for the AdMob unified native ad (ad services are not rebuilt). No ad is ever served,
// so no instance of it is ever made; the screens' populate code only needs its members.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {

    public abstract VideoController getVideoController();

    public abstract List<NativeAd.Image> getImages();

    /** The video-list screen's name for getImages(). */
    public abstract List<NativeAd.Image> f();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    /** Advertiser. */
    public abstract String a();

    /** Body. */
    public abstract String b();

    /** Call to action. */
    public abstract String c();

    /** Headline. */
    public abstract String d();

    /** Price. */
    public abstract String g();

    /** Store. */
    public abstract String i();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
