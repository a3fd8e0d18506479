// Stand-in for the media engine's playback error (ExoPlaybackException), reported to onPlayerError.
package w1;

public class j_2 extends Exception {

    public j_2(String message) {
        super(message);
    }
}
