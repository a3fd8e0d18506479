/*
 * Drives the private-folder PIN screen under Robolectric. Each test builds the activity, puts
 * digits into its PIN field and runs the main looper. It then checks the prompt text, the next
 * started intent, a refusal shown in the window, or the PIN values kept in AppPreferences.
 * Preferences persist across activities built within one test, so the set, confirm and enter steps
 * of the first test depend on what the earlier steps stored. idle and showsText are the shared
 * helpers of HDMXPlayerVideoListTest.
 */
package media.tool.saxvideoplayer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.customview.HDMXPlayerLockEditText;

import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.idle;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN gate of the private folder: set, confirm and enter a PIN typed into the PIN field.
 */
@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerPrivateFolderTest {

    @Test
    public void setConfirmAndEnterPinOpenPrivateList() {
        // Each Robolectric test starts with empty preferences, so no PIN is stored yet and typing
        // four digits restarts this same activity while finishing the current one.
        HDMXPlayerPrivateFolder screen = open(null);
        assertEquals(screen.getString(R.string.set_your_pin), message(screen));
        type(screen, "1234");
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(HDMXPlayerPrivateFolder.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The captured restart intent is built into a second instance, as the system would do.
        HDMXPlayerPrivateFolder confirm = open(restart);
        assertEquals(screen.getString(R.string.conform_pin), message(confirm));
        type(confirm, "1234");
        assertEquals(screen.getString(R.string.pin_is_set), ShadowToast.getTextOfLatestToast());
        assertOpensPrivateList(confirm);
        // The confirmed PIN is kept under getPrivatePin; the constructor takes any Context, here
        // the finished first screen.
        assertEquals("1234", new AppPreferences(screen).getPrivatePin());

        // With a PIN now stored, a third instance with no extras enters entry mode.
        HDMXPlayerPrivateFolder enter = open(null);
        assertEquals(screen.getString(R.string.please_enter_pin), message(enter));
        // A wrong PIN of full length is refused and the field is cleared, so the correct PIN can
        // go into the same screen.
        type(enter, "9999");
        assertRefused(enter);
        type(enter, "1234");
        assertOpensPrivateList(enter);
    }

    /**
     * The PIN states: a mismatched confirmation is refused and stores nothing, a short entry is not
     * taken, and leaving by the back image drops an unconfirmed PIN.
     */
    @Test
    public void mismatchedConfirmationShortEntryAndBackKeepPinsConsistent() {
        // Storing only a confirm PIN puts the next screen straight into confirmation, with no
        // restart intent needed.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setPrivatePinConfirm("1234");
        HDMXPlayerPrivateFolder confirm = open(null);
        type(confirm, "4321");
        assertRefused(confirm);
        // getPrivatePin returns the text "null" when nothing is stored, so this equality means no
        // PIN was saved by the refused attempt.
        assertEquals("null", prefs.getPrivatePin());
        assertEquals("1234", prefs.getPrivatePinConfirm());
        type(confirm, "1234");
        assertOpensPrivateList(confirm);
        // A matching confirmation resets the pending value to "null" and opens the list.
        assertEquals("null", prefs.getPrivatePinConfirm());

        HDMXPlayerPrivateFolder enter = open(null);
        // Three digits do not fill the field, so nothing is checked: no activity starts and no
        // refusal is shown.
        type(enter, "123");
        assertNull(shadowOf(enter).getNextStartedActivity());
        assertFalse(showsText(enter, "WRONG PIN TRY AGAIN"));

        prefs.setPrivatePinConfirm("5678");
        HDMXPlayerPrivateFolder leaving = open(null);
        // Leaving through the back image with a pending confirm PIN must finish the screen and
        // reset that pending value.
        leaving.findViewById(R.id.img_back_privateFolder).performClick();
        assertTrue(leaving.isFinishing());
        assertEquals("null", prefs.getPrivatePinConfirm());
    }

    /**
     * The PIN box draws its boxes when made in code, when given more boxes after its layout, and
     * when a plain text box has an empty mask.
     */
    @Test
    public void pinBoxDrawsWhenMadeInCodeWidenedOrGivenAnEmptyMask() throws Exception {
        HDMXPlayerPrivateFolder screen = open(null);
        // The layout's field is drawn at its default length, then again after setMaxLength(6) with
        // five digits, so the box count changes after the first layout.
        HDMXPlayerLockEditText pin = screen.findViewById(R.id.et_private_pin);
        draw(pin);
        pin.setMaxLength(6);
        pin.setText("12345");
        draw(pin);

        // The one-argument constructor has no attribute set, so drawing has to work on defaults
        // alone.
        HDMXPlayerLockEditText made = new HDMXPlayerLockEditText(screen);
        made.setText("12");
        draw(made);

        // The empty mask is drawn on a daemon thread joined for at most 5000 ms, so a draw that
        // never returns fails the assertion instead of hanging the run.
        HDMXPlayerLockEditText masked = new HDMXPlayerLockEditText(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.pinCharacterMask, "").build());
        masked.setText("12");
        Thread drawing = new Thread(() -> draw(masked));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(5000);
        assertFalse(drawing.isAlive());
    }

    private static void draw(View pin) {
        // Exact 600 by 150 measure and layout, then a bitmap of the same size, so onDraw runs with
        // real, nonzero bounds.
        pin.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        pin.layout(0, 0, 600, 150);
        pin.draw(new Canvas(Bitmap.createBitmap(600, 150, Bitmap.Config.ARGB_8888)));
    }

    private static HDMXPlayerPrivateFolder open(Intent intent) {
        // setup() takes the activity through create, start and resume; idle(0) then drains
        // messages posted while starting.
        HDMXPlayerPrivateFolder screen = Robolectric.buildActivity(HDMXPlayerPrivateFolder.class, intent).setup().get();
        idle(0);
        return screen;
    }

    private static String message(HDMXPlayerPrivateFolder screen) {
        return ((TextView) screen.findViewById(R.id.tv_private)).getText().toString();
    }

    /** Types the digits as the keyboard does; the PIN is taken when the field is full. */
    private static void type(HDMXPlayerPrivateFolder screen, String digits) {
        EditText pin = screen.findViewById(R.id.et_private_pin);
        // setText fires the field's text watchers as typing would; the 400 ms idle lets delayed
        // handling run before the outcome is checked.
        pin.setText(digits);
        idle(400);
    }

    private static void assertOpensPrivateList(HDMXPlayerPrivateFolder screen) {
        // getNextStartedActivity consumes the intent, so each check sees only activities started
        // since the previous one.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HDMXPlayerPrivateList.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void assertRefused(HDMXPlayerPrivateFolder screen) {
        assertTrue(showsText(screen, "WRONG PIN TRY AGAIN"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After another 500 ms the field must be empty again, ready for a new attempt.
        idle(500);
        assertEquals("", ((EditText) screen.findViewById(R.id.et_private_pin)).getText().toString());
    }
}
