// Stand-in for the media engine's player (SimpleExoPlayer, under the shrunk names the code calls).
// It does not decode. It keeps the playlist of the prepared source, the current item, play/pause,
// the volume and a position clock (SystemClock.uptimeMillis) that runs while playing and ready.
// On the main Looper it tells its listeners what a real player would: buffering then ready after
// prepare, a position discontinuity (reason 0) when it moves on to the next item by itself, ended
// after the last item, an error (then idle) when an item's file does not exist or cannot be read,
// and the audio session id to the analytics listeners. An item's duration comes from
// MediaMetadataRetriever; an item whose duration is unknown never ends by itself.
package w1;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import p2.p_2;
import p2.t_2;
import p2.w_2;

public class j0_2 implements a0_2 {

    /** The "unset" time: as a seek position it means the item's start; as a duration, unknown. */
    private static final long TIME_UNSET = C.TIME_UNSET;

    private static final int STATE_IDLE = Player.STATE_IDLE;
    private static final int STATE_BUFFERING = Player.STATE_BUFFERING;
    private static final int STATE_READY = Player.STATE_READY;
    private static final int STATE_ENDED = Player.STATE_ENDED;

    private static final int DISCONTINUITY_NEXT_ITEM = Player.DISCONTINUITY_REASON_AUTO_TRANSITION;
    private static final int DISCONTINUITY_SEEK = Player.DISCONTINUITY_REASON_SEEK;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<a0_2.b_2> listeners = new CopyOnWriteArrayList<>();
    private final List<x1.b_2> analyticsListeners = new CopyOnWriteArrayList<>();
    private final int audioSessionId;

    private List<Uri> items = Collections.emptyList();
    private Long[] durations = new Long[0];
    private int itemIndex;
    /** The position at clockStartMs; the clock adds the time since then while running. */
    private long positionMs;
    private long clockStartMs;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1F;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_DEFAULT;
    private boolean released;

    private final Runnable endCheck = this::checkItemEnd;

    j0_2(Context context) {
        this.context = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int sessionId = audioManager == null ? AudioManager.ERROR : audioManager.generateAudioSessionId();
        audioSessionId = sessionId == AudioManager.ERROR ? 0 : sessionId;
    }

    /** setVolume. */
    public void a(float volume) {
        // Only stored here; the media engine scales its audio output by it, but this stub plays no
        // audio.
        this.volume = volume;
    }

    /** setPlayWhenReady. */
    public void a(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        syncClock();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEndCheck();
    }

    /** getPlayWhenReady. */
    public boolean B() {
        return playWhenReady;
    }

    /**
     * seekTo(item, position). The unset time means the item's start. Before prepare (and after an
     * error) the seek is kept for the next prepare.
     */
    public void a(int itemIndex, long positionMs) {
        if (released) return;
        // Throws IndexOutOfBoundsException here, where the media engine throws
        // IllegalSeekPositionException for a window outside a non-empty timeline.
        if (!items.isEmpty() && (itemIndex < 0 || itemIndex >= items.size())) {
            throw new IndexOutOfBoundsException("No item " + itemIndex + " in a playlist of " + items.size());
        }
        boolean otherItem = itemIndex != this.itemIndex;
        this.itemIndex = itemIndex;
        this.positionMs = positionMs == TIME_UNSET ? 0 : Math.max(0, positionMs);
        clockStartMs = now();
        if (state == STATE_IDLE) return;
        post(() -> {
            for (a0_2.b_2 listener : listeners) listener.b(DISCONTINUITY_SEEK);
            for (a0_2.b_2 listener : listeners) listener.b();
        });
        if (otherItem || state == STATE_ENDED) {
            setState(STATE_BUFFERING);
            loadCurrentItem();
        } else {
            scheduleEndCheck();
        }
    }

    /** seekTo(position) in the current item. */
    public void a(long positionMs) {
        a(itemIndex, positionMs);
    }

    /**
     * prepare(source, resetPosition, resetState): takes the source's items as the playlist. Without
     * resetPosition the item and position set before (by a seek) are kept.
     */
    public void a(w_2 source, boolean resetPosition, boolean resetState) {
        if (released) return;
        mainHandler.removeCallbacks(endCheck);
        List<Uri> uris = new ArrayList<>();
        collectItems(source, uris);
        items = Collections.unmodifiableList(uris);
        durations = new Long[uris.size()];
        if (resetPosition || itemIndex < 0 || itemIndex >= uris.size()) {
            itemIndex = 0;
            positionMs = 0;
        }
        clockStartMs = now();
        setState(STATE_BUFFERING);
        if (items.isEmpty()) {
            setState(STATE_ENDED);
            return;
        }
        if (loadCurrentItem()) {
            final int sessionId = audioSessionId;
            post(() -> {
                x1.b_2.a_2 eventTime = new x1.b_2.a_2();
                for (x1.b_2 listener : analyticsListeners) listener.d(eventTime, sessionId);
            });
        }
    }

    /** addListener. */
    public void a(a0_2.b_2 listener) {
        listeners.add(listener);
    }

    /** addAnalyticsListener. */
    public void a(x1.b_2 listener) {
        analyticsListeners.add(listener);
    }

    /** getCurrentPosition, in ms, within the current item. */
    public long O() {
        // The position comes from the uptime clock, not from decoded media, so it advances while
        // nothing plays.
        long position = positionMs;
        if (isRunning()) position += now() - clockStartMs;
        if (!items.isEmpty()) {
            long duration = durationOf(itemIndex);
            if (duration != TIME_UNSET && position > duration) position = duration;
        }
        return position;
    }

    /** getCurrentWindowIndex: the current item of the playlist. */
    public int M() {
        return itemIndex;
    }

    /** The current item's duration in ms, or the unset time while it is not known. */
    public long getDuration() {
        return items.isEmpty() ? TIME_UNSET : durationOf(itemIndex);
    }

    /** isCurrentWindowSeekable: once a source is prepared. */
    public boolean b() {
        // True for any prepared playlist; the media engine asks the current window whether it can
        // seek.
        return !items.isEmpty();
    }

    /** release: no callback is delivered after it. */
    public void c() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        analyticsListeners.clear();
        state = STATE_IDLE;
    }

    /** setVideoScalingMode: kept; nothing is drawn. */
    public void c(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    private static void collectItems(w_2 source, List<Uri> out) {
        if (source instanceof p_2) {
            for (w_2 child : ((p_2) source).getSources()) collectItems(child, out);
        } else if (source instanceof t_2) {
            out.add(((t_2) source).getUri());
        }
    }

    /** Readies the current item, or reports the error when its file cannot be read. */
    private boolean loadCurrentItem() {
        Uri uri = items.get(itemIndex);
        if (!isReadable(uri)) {
            fail("Cannot read " + uri);
            return false;
        }
        post(() -> {
            TrackGroupArray trackGroups = new TrackGroupArray();
            TrackSelectionArray trackSelections = new TrackSelectionArray();
            for (a0_2.b_2 listener : listeners) listener.a(trackGroups, trackSelections);
        });
        setState(STATE_READY);
        scheduleEndCheck();
        return true;
    }

    /** Runs when the clock reaches the end of the current item: next item, or ended. */
    private void checkItemEnd() {
        if (released || !isRunning()) return;
        long duration = durationOf(itemIndex);
        if (duration == TIME_UNSET) return;
        syncClock();
        if (positionMs < duration) {
            scheduleEndCheck();
        } else if (itemIndex + 1 < items.size()) {
            itemIndex++;
            positionMs = 0;
            clockStartMs = now();
            post(() -> {
                for (a0_2.b_2 listener : listeners) listener.b(DISCONTINUITY_NEXT_ITEM);
            });
            Uri uri = items.get(itemIndex);
            if (!isReadable(uri)) {
                fail("Cannot read " + uri);
                return;
            }
            post(() -> {
                TrackGroupArray trackGroups = new TrackGroupArray();
                TrackSelectionArray trackSelections = new TrackSelectionArray();
                for (a0_2.b_2 listener : listeners) listener.a(trackGroups, trackSelections);
            });
            scheduleEndCheck();
        } else {
            positionMs = duration;
            setState(STATE_ENDED);
        }
    }

    private void fail(String message) {
        mainHandler.removeCallbacks(endCheck);
        final ExoPlaybackException error = ExoPlaybackException.createForSource(
                new IOException(message), PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        post(() -> {
            for (a0_2.b_2 listener : listeners) listener.a(error);
        });
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        syncClock();
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        post(() -> {
            for (a0_2.b_2 listener : listeners) listener.a(reportedPlayWhenReady, reportedState);
        });
    }

    /** Delivers on the main Looper, as a real player does; nothing is delivered after release. */
    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!released) callback.run();
        });
    }

    private boolean isRunning() {
        return !released && playWhenReady && state == STATE_READY;
    }

    /** Folds the time run so far into positionMs and restarts the clock from now. */
    private void syncClock() {
        positionMs = O();
        clockStartMs = now();
    }

    private void scheduleEndCheck() {
        mainHandler.removeCallbacks(endCheck);
        if (!isRunning()) return;
        long duration = durationOf(itemIndex);
        if (duration == TIME_UNSET) return;
        mainHandler.postDelayed(endCheck, Math.max(0, duration - O()));
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private long durationOf(int index) {
        Long duration = durations[index];
        if (duration == null) {
            duration = readDuration(items.get(index));
            durations[index] = duration;
        }
        return duration;
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isFileUri(uri)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? TIME_UNSET : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more to free.
            }
        }
    }

    /** Files must exist and be readable; content must open and give a first read; others are not checked. */
    private boolean isReadable(Uri uri) {
        if (isFileUri(uri)) {
            if (uri.getPath() == null) return false;
            File file = new File(uri.getPath());
            return file.isFile() && file.canRead();
        }
        if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) return false;
                in.read();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        // Other schemes, such as http, count as readable without a request, so they go ready at
        // once; the media engine goes ready only after loading data.
        return true;
    }

    private static boolean isFileUri(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }
}
