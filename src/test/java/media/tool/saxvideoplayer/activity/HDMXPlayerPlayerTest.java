/*
 * Drives the HDMXPlayerPlayer activity under Robolectric and checks both what the user sees and
 * what the player stores. Each test writes small sample files whose duration is registered with
 * the metadata shadow, and builds an intent the way a caller would. It starts the activity through
 * open, then advances the paused main looper with idle so that playback time passes
 * deterministically. Touch, click and menu helpers act on the live views. Results are read back
 * from views, the window, shadows, and the AppPreferences and LockedFolderStore objects built on
 * the same application context. Any test that opens the player again first pauses, stops and
 * destroys the previous controller.
 */
package media.tool.saxvideoplayer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import database.LockedFolderStore;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.classes.HDMXPlayerFloatingService;
import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerPlayerTest {

    /**
     * The application context is shared by the activity and by the two stores below, so the tests
     * can read back what the player wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(context);
    private final LockedFolderStore history = new LockedFolderStore(context);
    /**
     * Both are reassigned by every call to open, so after a second open they refer only to the
     * newest activity.
     */
    private ActivityController<HDMXPlayerPlayer> controller;
    private HDMXPlayerPlayer player;

    /** A sample file in the host's external storage that lasts durationMs (60 s unless given). */
    private static File video(String name, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 64 bytes only make the file exist on disk. The playable length comes from the
            // metadata registered next, not from the content.
            out.write(new byte[64]);
        }
        // The duration is keyed by the file's path, so a player that asks the retriever for this
        // path gets durationMs, for example "60000", which is shown as 1:00.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private static File video(String name) throws Exception {
        return video(name, 60000);
    }

    /** What the video list sends: FROM=videoList, the rows and the tapped index. */
    private static Intent listIntent(int position, File... files) {
        ArrayList<VideoItem> rows = new ArrayList<>();
        for (File file : files) {
            VideoItem row = new VideoItem();
            row.setPath(file.getPath());
            // The title is set to the full path, yet the tests expect the label to read "b" for
            // Movies/b.mp4, so the player derives the displayed name itself.
            row.setTitle(file.getPath());
            row.setStatus(1);
            rows.add(row);
        }
        return new Intent().putExtra("FROM", "videoList").putExtra("video_list", rows).putExtra("video_position", position);
    }

    private HDMXPlayerPlayer open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle(0) that
        // follows runs whatever those callbacks posted to the main looper.
        controller = Robolectric.buildActivity(HDMXPlayerPlayer.class, intent).setup();
        player = controller.get();
        idle(0);
        return player;
    }

    private static void idle(long ms) {
        // The main looper is paused, so its clock moves only here, and the tasks that fall due
        // within ms run in order. This is what makes the playback positions exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    /** The position label one second after playback (re)starts; it is refreshed while playing. */
    private String positionAfterOneSecond() {
        idle(1000);
        return text(R.id.tv_exo_position);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has meta state 0. recycle() returns it to the pool only after the view has
        // handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        View video = view(R.id.exo_player_view);
        touch(video, MotionEvent.ACTION_DOWN, fromX, fromY);
        // For a vertical swipe, the first move steps 20 px in the swipe's direction. For a
        // horizontal swipe, signum(0) is 0, so this step stays on the start point. No ACTION_UP is
        // sent, so callers can check the on-screen indicator before calling release.
        touch(video, MotionEvent.ACTION_MOVE, fromX, fromY + Math.signum(toY - fromY) * 20);
        touch(video, MotionEvent.ACTION_MOVE, toX, toY);
    }

    private void release(float x, float y) {
        touch(view(R.id.exo_player_view), MotionEvent.ACTION_UP, x, y);
    }

    private VideoItem historyOf(File file) {
        // Returns the first stored row whose path equals the file's path, or null when the file
        // has no history yet.
        for (VideoItem row : history.getVideos()) {
            if (file.getPath().equals(row.getPath())) return row;
        }
        return null;
    }

    private DialogFragment resumeDialog() {
        return (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog_resume");
    }

    private void chooseInResumeDialog(int id) {
        // Clicks the chosen view inside the dialog of the fragment tagged "dialog_resume", then
        // lets the looper run the result.
        resumeDialog().getDialog().findViewById(id).performClick();
        idle(0);
    }

    private void pickMenu(int itemId) {
        click(R.id.img_more_player);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the item looked up by id, just as a
        // tap on that menu entry would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle(0);
    }

    @Test
    public void playsAListWithPlayPauseNextPreviousSeekBarAndSwipes() throws Exception {
        // "start" keeps playback from trying to resume any stored position, so every item begins
        // at 0.
        prefs.setDefault("start");
        File a = video("a.mp4"), b = video("b.mp4"), c = video("c.mp4");
        open(listIntent(1, a, b, c));
        assertEquals("b", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.rl_player_root).getVisibility());
        idle(3500);
        assertEquals("0:03", text(R.id.tv_exo_position));
        assertEquals("1:00", text(R.id.tv_exo_duration));

        SeekBar seek = (SeekBar) view(R.id.exo_progress_seek);
        // fromUser is true, so the player seeks to 30 s, as it would for a drag.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        click(R.id.imb_pause);
        assertEquals(View.VISIBLE, view(R.id.imb_play).getVisibility());
        assertEquals(View.GONE, view(R.id.imb_pause).getVisibility());
        idle(5000);
        // Paused at 30 s: one swipe to the right goes back 7 s, two to the left go forward 14 s.
        swipe(250, 200, 50, 200);
        release(50, 200);
        for (int i = 0; i < 2; i++) {
            // Worked through: 30 s − 7 s + 2 × 7 s = 37 s while paused, then one second of play
            // gives the 0:38 checked below.
            swipe(50, 200, 250, 200);
            release(250, 200);
        }
        click(R.id.imb_play);
        assertEquals(View.VISIBLE, view(R.id.imb_pause).getVisibility());
        assertEquals("0:38", positionAfterOneSecond());
        assertEquals(38000, seek.getProgress(), 100);

        click(R.id.imb_pause);
        // Pausing first means the position stored for b stays at 38 s rather than moving on.
        click(R.id.imb_next);
        assertEquals(c.getPath(), prefs.getVideoTitle());
        assertEquals("c", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.imb_pause).getVisibility());
        assertEquals(View.GONE, view(R.id.imb_play).getVisibility());
        // Leaving an item stores where it was left.
        assertEquals(38000, historyOf(b).getPosition(), 100);
        // 38000 / 60000 = 63.3 %, stored as 63.
        assertEquals(63, historyOf(b).getPlayedPercent());
        assertEquals("0:01", positionAfterOneSecond());
        // Next on c, the last of three items, leaves the stored title and the index unchanged.
        click(R.id.imb_next); // the last item: nothing further
        assertEquals(c.getPath(), prefs.getVideoTitle());
        // Two Prev presses from c go back through b to a.
        click(R.id.imb_prev);
        click(R.id.imb_prev);
        assertEquals(a.getPath(), prefs.getVideoTitle());
        assertEquals("a", text(R.id.tv_title));
        controller.pause().stop().destroy();

        // A private list's names drop their leading dot, on every item; its adjacent header and
        // separator rows are both dropped at the first build, with no error shown.
        File hidden = video(".h.mp4"), locked = video(".l.mp4");
        ArrayList<VideoItem> rows = listIntent(0, hidden, locked).getParcelableArrayListExtra("video_list");
        // Type 3 is inserted at index 1, then type 2 at index 1, so the list becomes hidden, type
        // 2, type 3, locked. That puts the two special rows next to each other between the videos.
        for (int type = 3; type >= 2; type--) {
            VideoItem special = new VideoItem();
            special.setViewType(type);
            rows.add(1, special);
        }
        int toasts = ShadowToast.shownToastCount();
        open(new Intent().putExtra("FROM", "private_list").putExtra("video_position_private", 0)
                .putExtra("video_list_private", rows));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("h", text(R.id.tv_title));
        // One Next from h reaches l, which shows that the two special rows were removed from the
        // playable list.
        click(R.id.imb_next);
        assertEquals("l", text(R.id.tv_title));
    }

    @Test
    public void opensAViewIntentAndSearchAndStoresWhatTheLastPlayedBarShowsAndResumes() throws Exception {
        File d = video("d.mp4"), e = video("e.mp4");
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(d), "video/mp4"));
        assertEquals("d", text(R.id.tv_title));
        // After 5.5 s of play, this leaves 5 s in the position label.
        idle(5500);
        assertEquals("0:05", text(R.id.tv_exo_position));
        click(R.id.img_player_back);
        assertTrue(player.isFinishing());
        assertEquals(d.getPath(), prefs.getVideoTitle());
        // Leaving through the back button stores the formatted position and length along with the
        // path, and history keeps the exact 5500 ms.
        assertEquals("0:05", prefs.getVideoDuration());
        assertEquals("1:00", prefs.getVideoTotal());
        assertEquals(5500, historyOf(d).getPosition(), 100);
        controller.pause().stop().destroy();

        // The last-played bar opens the player with no extras: it resumes the stored item.
        prefs.setDefault("resume");
        // An intent with no extras and no data falls back to the item stored in prefs. With
        // "resume", playback continues from 5.5 s, so 0:06 shows one second later.
        open(new Intent(context, HDMXPlayerPlayer.class));
        assertEquals("d", text(R.id.tv_title));
        assertEquals("0:06", positionAfterOneSecond());
        controller.pause().stop().destroy();

        open(new Intent().putExtra("FROM", "main_search").putExtra("video_url_search", e.getPath()));
        assertEquals("e", text(R.id.tv_title));
        assertEquals("0:01", positionAfterOneSecond());

        // Home and back rebuilds the player: the video is still the only item, so Next does nothing.
        controller.pause().stop().restart().start().resume();
        idle(0);
        // The stored list still holds only e after the rebuild, so Next has nowhere to go.
        assertEquals(1, prefs.getVideoList().size());
        click(R.id.imb_next);
        assertEquals("e", text(R.id.tv_title));
    }

    @Test
    public void askShowsTheResumeDialogAndHistoryIsSavedOnLeaving() throws Exception {
        File a = video("a.mp4"), b = video("b.mp4"), c = video("c.mp4");
        // b is half watched and c is a third watched. No default mode is set in this test, so
        // opening b asks through the dialog.
        history.insert(b.getPath(), 30000, 50);
        history.insert(c.getPath(), 20000, 33);
        open(listIntent(1, a, b, c));
        DialogFragment dialog = resumeDialog();
        assertNotNull(dialog);
        assertEquals("b", ((TextView) dialog.getDialog().findViewById(R.id.tv_title_resume_dialog)).getText().toString());
        // While the dialog is up, the player root stays INVISIBLE, and it becomes VISIBLE once a
        // choice is made.
        assertEquals(View.INVISIBLE, view(R.id.rl_player_root).getVisibility());
        assertEquals("b", text(R.id.tv_title));
        chooseInResumeDialog(R.id.tv_start_resume_dialog);
        assertNull(resumeDialog());
        assertEquals(View.VISIBLE, view(R.id.rl_player_root).getVisibility());
        assertEquals("0:01", positionAfterOneSecond());
        // b has now played for 2 s, and that is what Next stores for it.
        idle(1000);

        // A later dialog (Next to another partly watched video) closed with Back still plays.
        click(R.id.imb_next);
        assertNotNull(resumeDialog());
        resumeDialog().getDialog().onBackPressed();
        idle(0);
        assertNull(resumeDialog());
        assertEquals(View.VISIBLE, view(R.id.rl_player_root).getVisibility());
        // Dismissing the dialog with Back starts c from 0, so the label reads 0:01.
        assertEquals("0:01", positionAfterOneSecond());

        // Back to b (left at 2 s): remember + resume.
        click(R.id.imb_prev);
        // Ticking the checkbox leaves the dialog open; it only makes the next choice be saved as
        // the default.
        resumeDialog().getDialog().findViewById(R.id.cb_resume_dialog).performClick();
        assertNotNull(resumeDialog());
        chooseInResumeDialog(R.id.tv_res_resume_dialog);
        assertEquals("resume", prefs.getDefault());
        assertEquals(View.VISIBLE, view(R.id.rl_player_root).getVisibility());
        // Resuming b from the stored 2 s gives 0:03 one second later.
        assertEquals("0:03", positionAfterOneSecond());

        player.onBackPressed();
        controller.pause().stop().destroy();
        // 3000 / 60000 = 5 % played.
        assertEquals(3000, historyOf(b).getPosition(), 100);
        assertEquals(5, historyOf(b).getPlayedPercent());
    }

    @Test
    public void resumeModeDecidesWhereAPartlyWatchedVideoStarts() throws Exception {
        File a = video("a.mp4");
        // mode, stored percent, expected position one second after opening
        Object[][] cases = {{"resume", 50, "0:31"}, {"start", 50, "0:01"}, {"resume", 100, "0:01"}, {"resume", 0, "0:01"}};
        for (Object[] rule : cases) {
            // Clears history so each case sees only the rows inserted for it.
            for (VideoItem row : history.getVideos()) history.deleteVideo(row);
            history.insert(null, 0, 0); // a row without a path is skipped
            history.insert(a.getPath(), 30000, (Integer) rule[1]);
            prefs.setDefault((String) rule[0]);
            open(listIntent(0, a));
            assertNull(resumeDialog());
            // With resume at 50 %, playback restarts from the stored 30 s and reads 0:31. In
            // "start" mode, and for a stored 100 % or 0 %, it begins at 0 and reads 0:01. In none
            // of these cases is the dialog shown.
            assertEquals(rule[0] + " at " + rule[1] + "%", rule[2], positionAfterOneSecond());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void autoPlayNextDecidesWhatHappensAtTheEndOfAnItem() throws Exception {
        // Each item lasts 5 s, so 6 s of idle is enough to pass the end of one item.
        File a = video("a.mp4", 5000), b = video("b.mp4", 5000), c = video("c.mp4", 5000);
        open(listIntent(0, a, b, c));
        idle(6000);
        assertFalse(player.isFinishing());
        assertEquals(b.getPath(), prefs.getVideoTitle());
        assertEquals("b", text(R.id.tv_title));
        // Next after the automatic advance goes on to the item after b.
        click(R.id.imb_next);
        assertEquals(c.getPath(), prefs.getVideoTitle());
        idle(6000);
        // Once c, the last item, ends, there is nothing to advance to, and the activity finishes.
        assertTrue(player.isFinishing()); // end of the list
        controller.pause().stop().destroy();

        prefs.setNextAutoSetting(false);
        open(listIntent(0, a, b, c));
        // With auto-advance turned off, the first item is still playing at 4 s. Its end at 5 s
        // then closes the player instead of moving to b.
        idle(4000);
        assertFalse(player.isFinishing());
        idle(2000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void brightnessAndVolumeSwipesLockResizeAndOrientation() throws Exception {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        open(listIntent(0, video("a.mp4")));
        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;

        // Left half, up by a twelfth of the height: brightness 128 + 255 / 4 of 255.
        swipe(width / 4, height / 2, width / 4, height / 2 - height / 12);
        assertEquals(View.VISIBLE, view(R.id.brightness_center_text).getVisibility());
        assertEquals(" 75", text(R.id.brigtness_perc_center_text));
        assertEquals(191 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001);
        release(width / 4, height / 2 - height / 12);
        assertEquals(View.GONE, view(R.id.brightness_center_text).getVisibility());
        // The remembered value joins the change of 63 and the starting brightness of 128.0, in the
        // format the player saves.
        assertEquals("63//128.0", prefs.getLastBright());

        // Right half, up by a sixth of the height: half the volume range more.
        swipe(width * 3 / 4, height / 2, width * 3 / 4, height / 2 - height / 6);
        assertEquals(View.VISIBLE, view(R.id.lv_containerCenter_volume).getVisibility());
        assertEquals(5 + max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        release(width * 3 / 4, height / 2 - height / 6);
        assertEquals(View.GONE, view(R.id.lv_containerCenter_volume).getVisibility());

        // Locked: a tap does not bring the controls back; unlock does.
        click(R.id.btn_lock);
        assertEquals(View.GONE, view(R.id.lv_player_control).getVisibility());
        assertEquals(View.GONE, view(R.id.lv_top).getVisibility());
        // While locked, a down and up at one point, which is a tap, leaves the controls hidden.
        touch(view(R.id.exo_player_view), MotionEvent.ACTION_DOWN, 100, 100);
        release(100, 100);
        assertEquals(View.GONE, view(R.id.lv_player_control).getVisibility());
        click(R.id.btn_unlock);
        assertEquals(View.VISIBLE, view(R.id.lv_player_control).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lv_top).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_unlock).getVisibility());

        // Each press steps to the next mode, and after Fit it wraps back to Fill, so five presses
        // cover the four modes and one repeat.
        String[] labels = {"Fill", "Crop", "Stretch", "Fit", "Fill"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int press = 0; press < labels.length; press++) {
            click(R.id.imb_full);
            assertEquals(View.VISIBLE, view(R.id.tv_player_screenScale).getVisibility());
            assertEquals(labels[press], text(R.id.tv_player_screenScale));
            // The resize mode is read from the player view's field through reflection, so the test
            // can check the mode as well as the label.
            assertEquals(modes[press], (int) ReflectionHelpers.getField(view(R.id.exo_player_view), "resizeMode"));
        }
        idle(1000);
        // The scale label hides itself within a second of the last press.
        assertEquals(View.GONE, view(R.id.tv_player_screenScale).getVisibility());

        click(R.id.imb_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The accelerometer listener goes with the screen.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // While the activity is open, exactly one sensor listener is registered, and destroying
        // the activity unregisters it.
        assertEquals(1, sensors.getListeners().size());
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void orientationAndBrightnessSettingsChangeWhatThePlayerDoes() throws Exception {
        final List<MediaPlayer> probes = new ArrayList<>();
        // Records every MediaPlayer built while the test runs. The last one created after open is
        // the one the player used for tall.mp4.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> probes.add(mediaPlayer));
        File tall = video("tall.mp4");
        // Registers a 60 s duration for the shadow media player, so the player's MediaPlayer can
        // prepare this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tall.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Stored in the same format that the swipe test above checks, so remembering brightness
        // gives 191 / 255 again.
        prefs.setLastBright("63//128.0");

        prefs.setScreen("landscape");
        prefs.setRememberBright(true);
        open(listIntent(0, tall));
        assertEquals(191 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001);
        MediaPlayer probe = probes.get(probes.size() - 1);
        // The size listener the player attached is taken from the MediaPlayer's field. Calling it
        // directly reports a video shape without decoding anything.
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(probe, "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(probe, 720, 1280);
        // 720 × 1280 is taller than it is wide, so in landscape mode the player turns the screen
        // to portrait. Reporting 1280 × 720 turns it back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(probe).getState()); // released once the size is known
        size.onVideoSizeChanged(probe, 1280, 720);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        controller.pause().stop().destroy();

        // Automatic: the video's shape leaves the orientation alone, and taps never show the
        // orientation button; without remembered brightness the window follows the system.
        prefs.setScreen("automatic");
        prefs.setRememberBright(false);
        open(listIntent(0, tall));
        // A negative screenBrightness is Android's "no override" value, which means the window
        // follows the system brightness.
        assertTrue(player.getWindow().getAttributes().screenBrightness < 0);
        probe = probes.get(probes.size() - 1);
        size = ReflectionHelpers.getField(probe, "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(probe, 720, 1280);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.getRequestedOrientation());
        // Two taps toggle the controls twice, and the controls end up visible. In automatic mode
        // the orientation button never appears during either tap.
        for (int tap = 0; tap < 2; tap++) {
            touch(view(R.id.exo_player_view), MotionEvent.ACTION_DOWN, 100, 100);
            release(100, 100);
        }
        assertEquals(View.VISIBLE, view(R.id.lv_player_control).getVisibility());
        assertEquals(View.GONE, view(R.id.imb_orientation).getVisibility());
    }

    @Test
    public void menuHandsOffToTheFloatingPlayerSharesAndOpensTheEqualizer() throws Exception {
        File a = video("a.mp4"), b = video("b.mp4");
        open(listIntent(1, a, b));
        // The player is paused after 4 s, so 4000 ms is the position later handed to the floating
        // service.
        idle(4000);
        click(R.id.imb_pause);
        pickMenu(R.id.action_audio);
        Fragment equalizer = player.getSupportFragmentManager().findFragmentById(R.id.rl_player_root);
        assertTrue(equalizer instanceof com.bullhead.equalizer.a_2);
        assertNotNull(equalizer.getView());
        // The equalizer is given the player's audio session id, and the test expects it to be
        // positive.
        int session = equalizer.getArguments().getInt("audio_session_id");
        assertTrue(session > 0);
        // Back closes only the equalizer fragment. The activity stays open.
        player.onBackPressed();
        idle(0);
        assertNull(player.getSupportFragmentManager().findFragmentById(R.id.rl_player_root));
        assertFalse(player.isFinishing());
        pickMenu(R.id.action_share);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // The stream is a content URI from the app's file provider, not a file URI, and its path
        // ends with the video's location under Movies.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("media.tool.saxvideoplayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Movies/b.mp4"));

        // Without the overlay permission the settings screen is asked first; granted on return.
        ShadowSettings.setCanDrawOverlays(false);
        pickMenu(R.id.action_others);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        // Without the overlay permission, no service is started yet; only the settings screen is
        // opened.
        assertNull(shadowOf(player.getApplication()).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning from settings, with the permission now granted, starts the floating service
        // and finishes the player.
        controller.pause().resume();
        Intent overlay = shadowOf(player.getApplication()).getNextStartedService();
        assertEquals(HDMXPlayerFloatingService.class.getName(), overlay.getComponent().getClassName());
        assertEquals(b.getPath(), overlay.getStringExtra("video_url"));
        assertEquals(4000, overlay.getLongExtra("video_duration", -1), 100);
        // v_position is 1 because b was opened as the second item of the list.
        assertEquals(1, overlay.getIntExtra("v_position", -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMissingFileShowsTheCantPlayDialog() throws Exception {
        // This file is never written and has no registered metadata, so the player cannot play it.
        File gone = new File(Environment.getExternalStorageDirectory(), "Movies/gone.mp4");
        open(listIntent(0, gone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Can't play this video", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be cancelled, so its positive button is the only way out, and pressing
        // it finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(player.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
