// Stand-in for the media engine's DefaultDataSourceFactory; made and passed by the code, nothing is read through it.
package c3;

import android.content.Context;

public class q_2 implements k_2.a_2 {

    public q_2(Context context, String userAgent, o_2 bandwidthMeter) {
    }
}
