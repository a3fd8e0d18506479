// Stand-in for the media engine's player factory (ExoPlayerFactory): makes the stand-in engine.
package w1;

import android.content.Context;

import a3.h_2;

public final class l_2 {

    private l_2() {
    }

    /** newSimpleInstance: the track selector is not used, nothing is decoded. */
    public static j0_2 a(Context context, h_2 trackSelector) {
        return new j0_2(context);
    }
}
