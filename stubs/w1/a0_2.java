// Stand-in for the media engine's Player type: the engine j0_2 is one; b_2 is its event listener.
package w1;

import a3.g_2;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;

import p2.f0_2;

public interface a0_2 {

    /** Player.EventListener, under the names the code overrides. */
    interface b_2 {

        /** Repeat mode changed. */
        default void a(int repeatMode) {
        }

        /** Tracks changed. */
        default void a(f0_2 trackGroups, g_2 trackSelections) {
        }

        /** Player error. */
        default void a(j_2 error) {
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
