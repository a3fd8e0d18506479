/*
 * Drives one ViewAnimatorCompat on a real view through three runs: a full run, a run cancelled at
 * once, and a run with the listener cleared. Callbacks are logged as strings so the order of
 * start, cancel and end can be checked. The main looper is advanced by hand because nothing moves
 * animation time otherwise.
 */
package animation;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimatorCompatTest {

    @Test
    public void animatesTheViewAndReportsStartEndAndCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onStart(View v) {
                calls.add("start " + (v == view));
            }

            @Override
            public void onEnd(View v) {
                calls.add("end " + (v == view));
            }

            @Override
            public void onCancel(View v) {
                calls.add("cancel " + (v == view));
            }
        };
        // A one-element array lets the lambda count update calls, since a captured local int could
        // not be changed.
        int[] updates = {0};

        ViewAnimatorCompat animator = new ViewAnimatorCompat(view).setDuration(300).setStartDelay(0)
                .setInterpolator(new LinearInterpolator()).setAlpha(0.25f).setTranslationY(40)
                .setListener(listener).setUpdateListener(v -> updates[0]++);
        assertEquals(300, animator.getDuration());
        animator.start();
        assertEquals(Arrays.asList("start true"), calls);
        // Right after start the alpha is still the initial 1, so property changes happen only as
        // the looper runs frames.
        assertEquals(1f, view.getAlpha(), 0.001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("start true", "end true"), calls);
        assertEquals(0.25f, view.getAlpha(), 0.001);
        assertEquals(40f, view.getTranslationY(), 0.001);
        assertTrue(updates[0] > 1);

        calls.clear();
        animator.setAlpha(1f).setListener(listener).start();
        // Cancelling before any frame runs must produce start, then cancel, then end. Alpha stays
        // at the 0.25 left by the first run.
        animator.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("start true", "cancel true", "end true"), calls);
        assertEquals(0.25f, view.getAlpha(), 0.001);

        // A cleared listener hears nothing.
        calls.clear();
        // Clearing the listener must silence callbacks while the translation still animates back
        // to 0.
        animator.setListener(null).setTranslationY(0).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(calls.isEmpty());
        assertEquals(0f, view.getTranslationY(), 0.001);
    }
}
