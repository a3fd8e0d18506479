// Stand-in for the media engine's AdaptiveTrackSelection; only its Factory a_3 is used.
package a3;

public final class a_2 {

    private a_2() {
    }

    public static final class a_3 {

        public a_3() {
        }

        public a_3(c3.o_2 bandwidthMeter) {
        }
    }
}
