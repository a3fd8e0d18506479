/*
 * Exercises one AnalyticsLogger instance through session and duration tracking, recorded events
 * and their filters, user properties, the current screen name and the stable ids. The steps build
 * on each other: the counts after reset("play") depend on the three events recorded before it, so
 * reordering blocks changes the expected numbers.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @Test
    public void logsEventsUserPropertiesScreenAndIds() {
        AnalyticsLogger logger = AnalyticsLogger.create(RuntimeEnvironment.getApplication());
        // createWithParams is expected to return the very instance create returned, not a new one.
        assertSame(logger, AnalyticsLogger.createWithParams(RuntimeEnvironment.getApplication(), "c", "a", "l", null));
        String session = logger.getSessionId();
        // reset(null) gives a new session id and restarts the duration at 0. The clock stays still
        // until advanceBy moves it 2 s, giving 2000 ms.
        logger.reset(null);
        assertNotEquals(session, logger.getSessionId());
        assertEquals(0, logger.getDuration());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(2000, logger.getDuration());

        // Events: logEvent carries the user id, recordEvent and sendBundle record as given.
        logger.setUserId("user-7");
        Bundle params = new Bundle();
        params.putInt("seconds", 30);
        logger.logEvent("play", "Movies/a.mp4", params);
        logger.recordEvent("seek", "Movies/a.mp4", null);
        Bundle sent = new Bundle();
        sent.putString("key", "share");
        logger.sendBundle(sent);
        assertEquals(3, logger.countEvents(null));
        assertEquals(1, logger.countEvents("play"));
        // Events are filtered by name and by a second argument. With "Movies/" the play event on
        // "Movies/a.mp4" comes back; with "Music/" nothing does.
        List<Bundle> plays = logger.getEvents("play", "Movies/");
        assertEquals(1, plays.size());
        assertEquals("user-7", plays.get(0).getString("user_id"));
        assertEquals(30, plays.get(0).getBundle("params").getInt("seconds"));
        assertNull(logger.getEvents("seek", null).get(0).getString("user_id"));
        assertTrue(logger.getEvents("play", "Music/").isEmpty());
        // Logging an empty bundle must not add an event, so fetchBundle still reports event_count
        // 3. It also echoes the sent key and adds the session and app-instance ids.
        logger.logBundle(new Bundle());
        Bundle answer = logger.fetchBundle(sent);
        assertEquals("share", answer.getString("key"));
        assertEquals(logger.getSessionId(), answer.getString("session_id"));
        assertEquals(logger.getAppInstanceId(), answer.getString("app_instance_id"));
        assertEquals(3, answer.getInt("event_count"));
        // reset("play") drops only the play event, leaving seek and the sent bundle: 3 - 1 = 2.
        logger.reset("play");
        assertEquals(0, logger.countEvents("play"));
        assertEquals(2, logger.countEvents(null));

        // User properties: "_" names only on request; a null value removes one.
        logger.setUserProperty("user", "plan", "pro");
        logger.setUserProperty("user", "_internal", 1);
        Map<String, Object> visible = logger.getUserProperties("user", null, false);
        assertEquals(1, visible.size());
        assertEquals("pro", visible.get("plan"));
        // The "_internal" property is counted only when the last argument is true: 1 visible, 2 in
        // all.
        assertEquals(2, logger.getUserProperties("user", null, true).size());
        logger.setUserProperty("user", "plan", null);
        assertFalse(logger.getUserProperties("user", "pl", false).containsKey("plan"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        logger.setCurrentScreen(activity, "Player", null);
        assertEquals("Player", logger.getCurrentScreen());
        // With a null screen name the current screen falls back to the activity's simple class
        // name, here "Activity".
        logger.setCurrentScreen(activity, null, null);
        assertEquals("Activity", logger.getCurrentScreen());

        String instance = logger.getAppInstanceId();
        assertFalse(instance.isEmpty());
        // Unlike the session id, the app instance id survives reset(null).
        logger.reset(null);
        assertEquals(instance, logger.getAppInstanceId());
        assertFalse(logger.getClientId().isEmpty());
        assertFalse(logger.getAppVersion().isEmpty());
    }
}
