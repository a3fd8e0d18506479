// Helper of the AdMob stand-ins (ad services are not rebuilt): reports "no fill" to a listener on
// the main thread, the way a real failed load arrives.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    /** The error code AdMob gives when it has no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    /** Posts the failure; the listener is read when it is delivered, so one set after load hears it. */
    static void post(final ListenerSource source) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface ListenerSource {
        AdListener listener();
    }
}
