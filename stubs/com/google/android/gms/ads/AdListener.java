// Stand-in for the AdMob ad listener; the screens override these callbacks and call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Ad closed. */
    public void a() {
    }

    /** Ad loaded. */
    public void d() {
    }

    /** Ad opened. */
    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
