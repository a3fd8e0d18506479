/*
 * Checks a StaticCueTimeline built from three cues and their start times, where a null cue marks a
 * gap with nothing on screen. It covers index bounds, the search for the next event after a time,
 * and which cue is shown at a given time.
 */
package app.subtitle;

import com.google.android.exoplayer2.text.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class StaticCueTimelineTest {

    @Test
    public void eventTimesAndTheCueShownAtATime() {
        Cue first = new Cue.Builder().setText("first").build();
        Cue last = new Cue.Builder().setText("last").build();
        // first from 1 s, nothing from 2 s, last from 3 s.
        StaticCueTimeline timeline = new StaticCueTimeline(new Cue[]{first, null, last}, new long[]{1000, 2000, 3000});

        assertEquals(3, timeline.getEventTimeCount());
        assertEquals(2000, timeline.getEventTime(1));
        assertThrows(IllegalArgumentException.class, () -> timeline.getEventTime(3));
        assertThrows(IllegalArgumentException.class, () -> timeline.getEventTime(-1));

        // The next event must be strictly after the time: 1000 is not after 1000, so the answer is
        // index 1 (2000). From 3000 there is no later event, giving -1.
        assertEquals(0, timeline.getNextEventTimeIndex(0));
        assertEquals(1, timeline.getNextEventTimeIndex(1000));
        assertEquals(2, timeline.getNextEventTimeIndex(2500));
        assertEquals(-1, timeline.getNextEventTimeIndex(3000));

        // Each cue holds from its own time until just before the next. The null at 2000 yields an
        // empty list until 3000, and the last cue stays for any later time.
        assertEquals(Collections.emptyList(), timeline.getCues(999));
        assertEquals(Collections.singletonList(first), timeline.getCues(1000));
        assertEquals(Collections.singletonList(first), timeline.getCues(1999));
        assertEquals(Collections.emptyList(), timeline.getCues(2000));
        assertEquals(Collections.emptyList(), timeline.getCues(2999));
        assertEquals(Collections.singletonList(last), timeline.getCues(3000));
        assertEquals(Collections.singletonList(last), timeline.getCues(60000));
    }
}
