/*
 * Robolectric test that hands a video from the full player to HDMXPlayerFloatingService and checks
 * the overlay window it adds. Dummy files get a 60000 ms duration through
 * ShadowMediaMetadataRetriever. start() builds and starts the service, then keeps the controller
 * and the last added window as the overlay. The helpers view, click, dragBy and window all read
 * that overlay, so each test must call start first. The test drives the controls with clicks,
 * direct SeekBar listener calls and touch events, then checks the window params, the stream
 * volume, the LockedFolderStore history and the activity started on hand-back.
 */
package media.tool.saxvideoplayer.classes;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import database.LockedFolderStore;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.activity.HDMXPlayerPlayer;
import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerFloatingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the same store the service writes to, so historyOf can check the recorded positions.
     */
    private final LockedFolderStore history = new LockedFolderStore(context);
    private ServiceController<HDMXPlayerFloatingService> controller;
    private View overlay;

    /**
     * The 64 zero bytes are not real video, so the length comes only from the shadow metadata
     * registered for this exact path.
     */
    private static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        return file;
    }

    /**
     * Advances the main looper clock by ms and runs the tasks that fall due; idle(0) runs only
     * what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** Starts the overlay with the intent the full player sends on "floating player". */
    private HDMXPlayerFloatingService start(File file, long positionMs, int index) {
        // The start position in ms is sent under "video_duration", and the list index under
        // "v_position".
        Intent handOff = new Intent(context, HDMXPlayerFloatingService.class)
                .putExtra("video_url", file.getPath()).putExtra("video_duration", positionMs).putExtra("v_position", index);
        controller = Robolectric.buildService(HDMXPlayerFloatingService.class, handOff).create().startCommand(0, 1);
        idle(0);
        // Assumes the overlay is the window added last; after idle(0), work posted during start
        // has run.
        overlay = windows().get(windows().size() - 1);
        return controller.get();
    }

    private View view(int id) {
        return overlay.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private int seekProgress(int id) {
        return ((SeekBar) view(id)).getProgress();
    }

    /**
     * One DOWN at (200, 200) and one MOVE offset by dx, dy, both sent to the root container, the
     * view whose touch handling moves the window.
     */
    private void dragBy(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        View root = view(R.id.root_container);
        for (MotionEvent event : new MotionEvent[]{
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0)}) {
            root.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }

    private WindowManager.LayoutParams window() {
        return (WindowManager.LayoutParams) overlay.getLayoutParams();
    }

    /**
     * Linear search by path that gives null when the path has no row, so a missing row surfaces as
     * a NullPointerException on the caller's getter.
     */
    private VideoItem historyOf(File file) {
        for (VideoItem row : history.getVideos()) {
            if (file.getPath().equals(row.getPath())) return row;
        }
        return null;
    }

    @Test
    public void overlayPlaysAndIsControlledThenGoesBackToTheFullPlayer() throws Exception {
        File a = video("a.mp4"), b = video("b.mp4");
        // Starts b at 4000 ms as item 1 of the list.
        HDMXPlayerFloatingService service = start(b, 4000, 1);
        assertEquals("b.mp4", ((TextView) view(R.id.tv_floating_name)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, window().type);
        idle(1000);
        assertEquals(60000, ((SeekBar) view(R.id.seek_popUp)).getMax());
        // 4000 ms start plus 1000 ms idled gives 5000, with 100 ms allowed for tick timing.
        assertEquals(5000, seekProgress(R.id.seek_popUp), 100);

        click(R.id.img_pause_popUp);
        assertEquals(View.VISIBLE, view(R.id.img_play_popUp).getVisibility());
        assertEquals(View.GONE, view(R.id.img_pause_popUp).getVisibility());
        SeekBar seek = (SeekBar) view(R.id.seek_popUp);
        // Calls the listener directly with fromUser true to seek to 30000 while paused. The 5000
        // ms idle must not move progress, because after play and 1000 more ms the expected value
        // is 31000.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        idle(5000);
        click(R.id.img_play_popUp);
        assertEquals(View.VISIBLE, view(R.id.img_pause_popUp).getVisibility());
        idle(1000);
        assertEquals(31000, seekProgress(R.id.seek_popUp), 100);

        SeekBar volume = (SeekBar) view(R.id.seek_volume_popUp);
        // A progress of 9 on the volume bar is expected to set STREAM_MUSIC to 9 through
        // AudioManager.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 9, true);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The first click widens the window to MATCH_PARENT and shows the volume row; the second
        // click restores the measured width and hides the row.
        click(R.id.img_screenSize_popUp);
        assertEquals(View.VISIBLE, view(R.id.ll_volume_seek).getVisibility());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window().width);
        click(R.id.img_screenSize_popUp);
        assertEquals(View.GONE, view(R.id.ll_volume_seek).getVisibility());
        assertEquals(overlay.getMeasuredWidth(), window().width);

        // The expected x 40 and y 160 imply the window started at (0, 100) and moved by the drag
        // delta.
        dragBy(40, 60);
        assertEquals(40, window().x);
        assertEquals(160, window().y);

        // Back to the full player: the position is recorded, the player opens on that item.
        ArrayList<VideoItem> list = new ArrayList<>();
        for (File file : new File[]{a, b}) {
            VideoItem row = new VideoItem();
            row.setPath(file.getPath());
            list.add(row);
        }
        // Stores the list a, b so that the full player can resolve index 1 to b.
        AppPreferences prefs = new AppPreferences(context);
        prefs.setVideoList(list);
        prefs.setDefault("resume");
        click(R.id.img_backToActivity_popUp);
        assertEquals(31000, historyOf(b).getPosition(), 100);
        // 31000 of 60000 is 51.67%; the expected 51 means the fraction is dropped.
        assertEquals(51, historyOf(b).getPlayedPercent());
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), back.getComponent().getClassName());
        assertEquals("popUp", back.getStringExtra("FROM"));
        assertEquals(1, back.getIntExtra("video_position_service", -1));
        // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to start the
        // activity in.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Destroying the service must remove its overlay from the window manager.
        assertTrue(windows().isEmpty());

        HDMXPlayerPlayer player = Robolectric.buildActivity(HDMXPlayerPlayer.class, back).setup().get();
        idle(1000);
        assertEquals("b", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // The title is the name without its extension. The position is 31000 resumed plus the 1000
        // ms idled, so 32000 ms shows as "0:32".
        assertEquals("0:32", ((TextView) player.findViewById(R.id.tv_exo_position)).getText().toString());
    }

    @Test
    public void closeRecordsThePositionAndRemovesTheOverlay() throws Exception {
        File a = video("a.mp4"), b = video("b.mp4");
        // Gives a a row in the history before the service starts.
        history.insert(a.getPath(), 1000, 1);
        HDMXPlayerFloatingService service = start(b, 0, 1);
        // Reads the private player field so its state can be checked after the restart.
        Object first = ReflectionHelpers.getField(service, "player");
        // Started again for another video while running: the first player is released.
        controller.withIntent(new Intent(context, HDMXPlayerFloatingService.class).putExtra("video_url", a.getPath())
                .putExtra("video_duration", 12000L).putExtra("v_position", 0)).startCommand(0, 2);
        // The second startCommand (startId 2) switches to a at 12000 ms and must release the first
        // player.
        assertTrue((Boolean) ReflectionHelpers.getField(first, "released"));
        idle(3000);
        click(R.id.img_close_popUp);
        // One row means the close updated a's existing row, and b, which was replaced rather than
        // closed, left no row.
        assertEquals(1, history.getVideos().size());
        // 12000 start plus 3000 idled gives 15000, which is 25% of 60000.
        assertEquals(15000, historyOf(a).getPosition(), 100);
        assertEquals(25, historyOf(a).getPlayedPercent());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows().isEmpty());
    }
}
