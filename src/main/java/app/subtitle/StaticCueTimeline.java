/*
 * Serves subtitles from two parallel arrays, where cues[i] applies from timesUs[i] until the next
 * time. Both lookups binary-search timesUs, so it must be sorted ascending.
 */
package app.subtitle;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

final class StaticCueTimeline implements Subtitle {

    /**
     * This is indexed like timesUs. A null entry means nothing is shown from that time on.
     */
    private final Cue[] cues;
    private final long[] timesUs;

    public StaticCueTimeline(Cue[] cues, long[] timesUs) {
        this.cues = cues;
        this.timesUs = timesUs;
    }

    @Override
    public int getEventTimeCount() {
        return timesUs.length;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // The search returns the first index whose time is strictly greater than timeUs, or the
        // array length. With times {0, 1000, 2000}, 1000 gives 2, and 2000 gives 3, which becomes
        // -1.
        int i = Util.binarySearchCeil(timesUs, timeUs, false, false);
        // -1 when no event follows timeUs
        return i < timesUs.length ? i : -1;
    }

    @Override
    public long getEventTime(int eventIndex) {
        // Indexes outside 0 to length−1 are rejected by checkArgument.
        Assertions.checkArgument(eventIndex >= 0);
        Assertions.checkArgument(eventIndex < timesUs.length);
        return timesUs[eventIndex];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // The search returns the last index whose time is at or below timeUs, or -1. With times
        // {0, 1000, 2000}, 1500 gives 1 and returns cues[1], while -5 gives -1 and returns an
        // empty list.
        int i = Util.binarySearchFloor(timesUs, timeUs, true, false);
        if (i == -1 || cues[i] == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(cues[i]);
    }
}
