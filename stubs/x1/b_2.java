// Stand-in for the media engine's AnalyticsListener (and its EventTime a_2), under the names the
// player overrides. The stand-in engine reports the audio session id, d(EventTime, int), to it.
package x1;

import android.view.Surface;

import java.io.IOException;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;


public interface b_2 {

    /** EventTime: when an analytics event happened. */
    final class a_2 {

        /**
         * Unlike the library's EventTime, which is built from the event's timing and playback
         * position and exposes them as public fields, this stub takes no arguments and holds
         * nothing, so no listener can read a time from it.
         */
        public a_2() {
        }
    }

    default void a(a_2 eventTime) {
    }

    default void a(a_2 eventTime, float volume) {
    }

    default void a(a_2 eventTime, int value) {
    }

    default void a(a_2 eventTime, int width, int height) {
    }

    default void a(a_2 eventTime, int width, int height, int rotation, float ratio) {
    }

    default void a(a_2 eventTime, int count, long elapsedMs) {
    }

    default void a(a_2 eventTime, int value, long first, long second) {
    }

    default void a(a_2 eventTime, int type, String name, long durationMs) {
    }

    default void a(a_2 eventTime, int type, Format format) {
    }

    default void a(a_2 eventTime, int type, DecoderCounters counters) {
    }

    default void a(a_2 eventTime, Surface surface) {
    }

    default void a(a_2 eventTime, Exception error) {
    }

    default void a(a_2 eventTime, Metadata data) {
    }

    default void a(a_2 eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    default void a(a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void a(a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }

    default void a(a_2 eventTime, MediaLoadData mediaLoadData) {
    }

    default void a(a_2 eventTime, ExoPlaybackException error) {
    }

    default void a(a_2 eventTime, PlaybackParameters playbackParameters) {
    }

    default void a(a_2 eventTime, boolean value) {
    }

    default void a(a_2 eventTime, boolean playWhenReady, int playbackState) {
    }

    default void b(a_2 eventTime) {
    }

    default void b(a_2 eventTime, int value) {
    }

    default void b(a_2 eventTime, int value, long first, long second) {
    }

    default void b(a_2 eventTime, int type, DecoderCounters counters) {
    }

    default void b(a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void b(a_2 eventTime, boolean value) {
    }

    default void c(a_2 eventTime) {
    }

    default void c(a_2 eventTime, int value) {
    }

    default void c(a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void d(a_2 eventTime) {
    }

    /** Audio session id (the equalizer uses it). */
    default void d(a_2 eventTime, int sessionId) {
    }

    default void e(a_2 eventTime) {
    }

    default void f(a_2 eventTime) {
    }

    default void g(a_2 eventTime) {
    }

    default void h(a_2 eventTime) {
    }

    default void i(a_2 eventTime) {
    }
}
