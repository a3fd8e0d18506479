/*
 * Exercises the private list activity on three dot-named videos written to external storage and
 * saved as the stored private list before each test. Tests act through rows, the row sheet, the
 * toolbar popup and selection mode, and confirm dialogs. They then check files on disk, the rows
 * shown, the started intents, and by reopening the screen the list that was saved. Row lookup,
 * menus, dialogs, idling and the card documents provider come from the static helpers of
 * HDMXPlayerVideoListTest, which work on the same row view ids. Renames are checked after
 * idle(1000) so delayed work on the main looper has run.
 */
package media.tool.saxvideoplayer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import models.VideoItem;

import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.clickDialog;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.forgetFileProviderRoots;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.idle;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.menu;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.names;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.row;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.rowNames;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.sheetOption;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.showsText;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.text;
import static media.tool.saxvideoplayer.activity.HDMXPlayerVideoListTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private list: locked (dot-named) videos from the stored private list, played, and
 * unlocked, deleted, shared and shown from the row sheet and from selection mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerPrivateListTest {

    /**
     * Movies under this test's external storage; it holds the locked files.
     */
    private File movies;

    @Before
    public void lockVideos() throws Exception {
        // Otherwise FileProvider's static root cache would still hold an earlier test's storage
        // folder and share URIs would be built from it.
        forgetFileProviderRoots();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        ArrayList<VideoItem> locked = new ArrayList<>();
        for (String name : new String[]{".a.mp4", ".b.mp4", ".c.mp4"}) {
            File file = new File(movies, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Sizes grow with position, since locked.size() counts the files added so far:
                // .a.mp4 gets 1000 bytes, .b.mp4 2000 and .c.mp4 3000.
                out.write(new byte[1000 * (locked.size() + 1)]);
            }
            VideoItem video = new VideoItem();
            video.setPath(file.getPath());
            video.setTitle(name);
            locked.add(video);
        }
        // Rows come from this stored list, not a folder scan: a listed video whose file is gone
        // still shows, and an empty list shows no rows.
        new AppPreferences(RuntimeEnvironment.getApplication()).setPrivateVideoList(locked);
    }

    @Test
    public void listsLockedVideosAndTapPlaysThatVideo() {
        HDMXPlayerPrivateList screen = open();
        assertEquals(screen.getString(R.string.private_video), text(screen.getWindow().getDecorView(), R.id.tv_toolbar));
        assertEquals(names(".a.mp4", ".b.mp4", ".c.mp4"), rowNames(screen));

        assertTapPlays(screen, ".b.mp4");
    }

    private void assertTapPlays(HDMXPlayerPrivateList screen, String name) {
        // The row's card view is the tap target that starts the player.
        row(screen, name).findViewById(R.id.cv_row_videoList).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("private_list", play.getStringExtra("FROM"));
        // the player drops header (2) and separator (3) rows before it uses the position
        ArrayList<VideoItem> videos = new ArrayList<>();
        // The position extra must index the tapped video in the filtered list; the -1 default
        // makes a missing extra fail on get.
        for (VideoItem video : play.<VideoItem>getParcelableArrayListExtra("video_list_private")) {
            if (video.getType() != 2 && video.getType() != 3) {
                videos.add(video);
            }
        }
        assertEquals(new File(movies, name).getPath(), videos.get(play.getIntExtra("video_position_private", -1)).getPath());
    }

    /** Issues 7.3, 7.4 and 8: Delete and Unlock from the sheet finish; Properties shows the video. */
    @Test
    public void sheetDeletesUnlocksAndShowsProperties() {
        HDMXPlayerPrivateList screen = open();

        // Unlock strips the leading dot, so .b.mp4 becomes b.mp4 and its row leaves the list.
        sheetOption(screen, ".b.mp4", R.id.lv_unLockPrivate);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertFalse(new File(movies, ".b.mp4").exists());
        assertTrue(new File(movies, "b.mp4").exists());
        assertTrue(showsText(screen, "Video is unlock"));
        assertEquals(names(".a.mp4", ".c.mp4"), rowNames(screen));
        // After a row goes, a tap must still pass a position that fits the shorter list.
        assertTapPlays(screen, ".c.mp4");

        sheetOption(screen, ".a.mp4", R.id.lv_deletePrivate);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Delete is checked with no extra idle, so the file is gone once the dialog button's click
        // returns.
        assertFalse(new File(movies, ".a.mp4").exists());
        assertTrue(showsText(screen, "Video is deleted"));
        assertEquals(names(".c.mp4"), rowNames(screen));
        assertTapPlays(screen, ".c.mp4");

        sheetOption(screen, ".c.mp4", R.id.lv_propertiesPrivate);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        File c = new File(movies, ".c.mp4");
        assertEquals(".c.mp4", text(dialog, R.id.tv_propDialog_valueName));
        assertEquals(c.getAbsolutePath(), text(dialog, R.id.tv_propDialog_valueLocation));
        assertEquals(DateFormat.getDateInstance().format(new Date(c.lastModified())), text(dialog, R.id.tv_propDialog_valueDate));
        // .c.mp4 was written with 3000 bytes, so the formatted size must match that count.
        assertEquals(Formatter.formatFileSize(screen, 3000), text(dialog, R.id.tv_propDialog_valueSize));

        // A fresh screen reads the stored list, showing that the delete and unlock were saved and
        // not only dropped from the adapter.
        assertEquals(names(".c.mp4"), rowNames(open()));
    }

    /**
     * Issues 7.5 and 8: selection-mode Share and Properties cover the ticked videos, and after the
     * selection mode is closed, or a sheet Unlock cancelled, a later delete or unlock acts only on
     * the rows ticked then.
     */
    @Test
    public void selectionModeSharesShowsDeletesAndUnlocksOnlyTickedRows() {
        HDMXPlayerPrivateList screen = open();
        menu(screen.findViewById(R.id.img_toolbarList_more), R.id.action_list_select);
        tick(screen, ".a.mp4");
        tick(screen, ".b.mp4");
        // The count text holds two spaces between the number and the words.
        assertEquals("2  items selected", text(screen.getWindow().getDecorView(), R.id.tv_tbSelected));

        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_share);
        // Here the share goes through a chooser that wraps the ACTION_SEND_MULTIPLE intent; the
        // inner intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The test expects the streams in row order, .a.mp4 then .b.mp4.
        assertTrue(streams.get(0).getPath().endsWith("/Movies/.a.mp4"));
        assertTrue(streams.get(1).getPath().endsWith("/Movies/.b.mp4"));

        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_properties);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(dialog, R.id.tv_propDialMultiValueContain));
        // 1000 + 2000 bytes for the two ticked files.
        assertEquals(Formatter.formatFileSize(screen, 3000), text(dialog, R.id.tv_propDialMultiValueSize));
        ShadowDialog.getLatestDialog().dismiss();
        // Closing the selection bar; the next selection has to start from zero ticked rows.
        screen.findViewById(R.id.img_toolBarVideoList_actionClose).performClick();
        idle(0);

        menu(screen.findViewById(R.id.img_toolbarList_more), R.id.action_list_select);
        assertEquals(screen.getString(R.string.zero_item), text(screen.getWindow().getDecorView(), R.id.tv_tbSelected));
        tick(screen, ".c.mp4");
        // Only .c.mp4 is ticked now, so .a.mp4 and .b.mp4, ticked before the close, must survive
        // the delete.
        screen.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(movies, ".c.mp4").exists());
        assertTrue(new File(movies, ".a.mp4").exists());
        assertTrue(new File(movies, ".b.mp4").exists());

        sheetOption(screen, ".a.mp4", R.id.lv_unLockPrivate);
        // The sheet unlock of .a.mp4 is answered with the negative button, so .a.mp4 must not join
        // the later unlock.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // A long press enters selection mode; .b.mp4 is then ticked and unlocked with the bar's
        // hide-multiple button.
        row(screen, ".b.mp4").findViewById(R.id.cv_row_videoList).performLongClick();
        tick(screen, ".b.mp4");
        screen.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertTrue(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, ".a.mp4").exists());
        assertEquals(names(".a.mp4"), rowNames(screen));
        assertEquals(names(".a.mp4"), rowNames(open()));
    }

    /**
     * A sheet Unlock left with Back adds no row to a later unlock of the ticked videos, a video
     * whose rename fails stays listed, and the layout toggle of an empty folder does nothing.
     */
    @Test
    public void unlockTakesOnlyTickedRenamedRowsAndEmptyFolderToggles() {
        // The file of .b.mp4 is removed while it stays in the stored list, so its rename cannot
        // succeed.
        assertTrue(new File(movies, ".b.mp4").delete());
        HDMXPlayerPrivateList screen = open();
        sheetOption(screen, ".c.mp4", R.id.lv_unLockPrivate);
        // cancel() acts like the Back key on the unlock prompt rather than pressing a button.
        ShadowDialog.getLatestDialog().cancel();
        row(screen, ".b.mp4").findViewById(R.id.cv_row_videoList).performLongClick();
        tick(screen, ".b.mp4");
        tick(screen, ".c.mp4");
        screen.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertTrue(new File(movies, "c.mp4").exists());
        assertTrue(new File(movies, ".a.mp4").exists());
        // .c.mp4 was renamed and dropped; .b.mp4, whose rename failed, stays listed beside the
        // untouched .a.mp4.
        assertEquals(names(".a.mp4", ".b.mp4"), rowNames(screen));

        // With an empty stored list the fresh screen has no rows, and the img_toolbar layout
        // toggle must leave it empty without failing.
        new AppPreferences(screen).setPrivateVideoList(new ArrayList<>());
        screen = open();
        screen.findViewById(R.id.img_toolbar).performClick();
        assertEquals(names(), rowNames(screen));
    }

    /**
     * Card videos wait for the card's tree from the folder picker: a cancelled prompt keeps the
     * ticked card video listed and is not what a later unlock's pick resumes, and a delete
     * resumed by the pick takes the video off the list.
     */
    @Test
    public void cardDeleteAndUnlockResumeWhatThePickWasFor() throws Exception {
        // The host's volume counts as the card; a card video's path has no file on the host, so a
        // plain delete or rename fails there as on a card, and its file lives in the provider.
        File base = movies.getParentFile().getParentFile();
        // The card files are made under base/sd/card while the listed paths read base/card; the
        // provider root below is base/sd, so a document path card/.d.mp4 resolves to the real
        // file.
        File card = new File(base, "sd/card");
        card.mkdirs();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Appends to the three videos stored by lockVideos, giving five rows.
        ArrayList<VideoItem> locked = prefs.getPrivateVideoList();
        for (String name : new String[]{".d.mp4", ".e.mp4"}) {
            assertTrue(new File(card, name).createNewFile());
            VideoItem video = new VideoItem();
            video.setPath(new File(base, "card/" + name).getPath());
            video.setTitle(name);
            locked.add(video);
        }
        prefs.setPrivateVideoList(locked);
        HDMXPlayerVideoListTest.CardDocuments.register().root = card.getParentFile();
        // The app's external files volume is marked removable so the screen handles these videos
        // as being on a card.
        ShadowEnvironment.setExternalStorageRemovable(
                RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], true);
        HDMXPlayerPrivateList screen = open();

        menu(screen.findViewById(R.id.img_toolbarList_more), R.id.action_list_select);
        tick(screen, ".a.mp4");
        tick(screen, ".d.mp4");
        screen.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the card hint: the host file .a.mp4 is still deleted, while the card video
        // .d.mp4 stays listed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        assertFalse(new File(movies, ".a.mp4").exists());
        assertEquals(names(".b.mp4", ".c.mp4", ".d.mp4", ".e.mp4"), rowNames(screen));

        // The unlock of .e.mp4 asks for the card again; the pick must resume this unlock and not
        // the cancelled delete, so .d.mp4 still exists afterwards.
        sheetOption(screen, ".e.mp4", R.id.lv_unLockPrivate);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        pickCard(screen);
        assertTrue(new File(card, "e.mp4").exists());
        assertTrue(new File(card, ".d.mp4").exists());
        assertEquals(names(".b.mp4", ".c.mp4", ".d.mp4"), rowNames(screen));

        // Releasing the persisted grant makes the next card action prompt again.
        screen.getContentResolver().releasePersistableUriPermission(HDMXPlayerVideoListTest.CardDocuments.TREE,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sheetOption(screen, ".d.mp4", R.id.lv_deletePrivate);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        pickCard(screen);
        assertFalse(new File(card, ".d.mp4").exists());
        assertEquals(names(".b.mp4", ".c.mp4"), rowNames(screen));
        // A fresh screen confirms that .a.mp4, .d.mp4 and .e.mp4 are gone from the stored list.
        assertEquals(names(".b.mp4", ".c.mp4"), rowNames(open()));
    }

    private static void pickCard(HDMXPlayerPrivateList screen) {
        // Accepts the hint, then answers the folder picker the screen opened with the card's tree.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        HDMXPlayerVideoListTest.CardDocuments.pick(screen);
    }

    private static HDMXPlayerPrivateList open() {
        // lockedVideoGoesToPrivateListAndBackAfterUnlock builds this screen with no extras and
        // still sees its rows.
        Intent intent = new Intent().putExtra("FROM", "private");
        HDMXPlayerPrivateList screen = Robolectric.buildActivity(HDMXPlayerPrivateList.class, intent).setup().get();
        idle(0);
        return screen;
    }
}
