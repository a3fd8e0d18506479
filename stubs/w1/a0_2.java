// Stand-in for the media engine's Player type: the engine j0_2 is one; b_2 is its event listener.
package w1;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;


public interface a0_2 {

    /** Player.EventListener, under the names the code overrides. */
    interface b_2 {

        /** Repeat mode changed. */
        default void a(int repeatMode) {
        }

        /** Tracks changed. */
        default void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        /** Player error. */
        default void a(ExoPlaybackException error) {
        }

        /** Timeline changed. */
        default void a(Timeline timeline, Object manifest, int reason) {
        }

        /** Playback parameters changed. */
        default void a(PlaybackParameters playbackParameters) {
        }

        /** Loading changed. */
        default void a(boolean isLoading) {
        }

        /** Player state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
        default void a(boolean playWhenReady, int playbackState) {
        }

        /** Seek processed. */
        default void b() {
        }

        /** Position discontinuity: 0 moved on to the next item by itself, 1 seek. */
        default void b(int reason) {
        }

        /** Shuffle mode changed. */
        default void b(boolean shuffleModeEnabled) {
        }
    }
}
