// Stand-in for the media engine's ConcatenatingMediaSource: holds the playlist items in order.
package p2;

public final class p_2 implements w_2 {

    private final w_2[] sources;

    public p_2(w_2[] sources) {
        this.sources = sources.clone();
    }

    public w_2[] getSources() {
        return sources.clone();
    }
}
