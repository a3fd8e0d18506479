/*
 * Drives the main screen through the storage-permission flow, the folder list, the per-folder
 * sheet actions, multi-select actions, search, settings, the last-played bar and the SD-card
 * grant. Each test writes small files under the external storage root with video(), then starts
 * the screen with start(), which answers the storage request with a grant. It reads the folder
 * list back through rows() as "name|count" strings. Views are tapped as a user would tap them, and
 * the main looper is idled after each step so posted work has run before anything is asserted.
 */
package media.tool.saxvideoplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.util.SdCardHelper;
import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerMainActivityTest {

    /**
     * All sample files are created under this directory, which is also the root the assertions
     * read back from.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void startAsksForStorageThenListsFoldersWithCounts() throws Exception {
        // The first start happens before any file is written, so the screen must show its no-video
        // text and no rows.
        HDMXPlayerMainActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_main_noVideo).getVisibility());
        assertEquals("No video found", ((TextView) empty.findViewById(R.id.tv_main_noVideo)).getText().toString());
        assertEquals(0, rows(empty).size());

        video("Movies/holiday.mp4");
        video("Movies/party.mkv");
        video("DCIM/Camera/clip.mp4");
        // A .txt file is written as well; Download gets no row, so the scan is expected to leave
        // it out.
        video("Download/notes.txt");
        // The permission is granted now, so the second start goes straight to the list.
        HDMXPlayerMainActivity activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Folders appear sorted as Camera before Movies. The count text is singular for 1 ("1
        // video") and plural for 2 ("2 videos").
        assertEquals(Arrays.asList("Camera|1 video", "Movies|2 videos"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_main_noVideo).getVisibility());
    }

    @Test
    public void afterADenyTheSnackbarAsksForStorageAgain() {
        HDMXPlayerMainActivity activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        // Sets the rationale flag for every requested permission before both are reported denied.
        // The screen is then expected to show a snackbar whose action asks again.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        activity.findViewById(R.id.snackbar_action).performClick();
        // A different request object shows that the snackbar action made a fresh permission
        // request.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void viewToggleWorksOnFirstRunAndPullToRefreshRescans() throws Exception {
        File holiday = video("Movies/holiday.mp4");
        HDMXPlayerMainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_main);
        // The first start shows a grid. The toolbar image toggles to a plain list and back, with
        // item view type 1 for a list row and 4 for a grid cell, the same codes VideoItem uses for
        // its type.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        activity.findViewById(R.id.img_toolbar).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(Arrays.asList("Movies|1 video"), rows(activity));
        activity.findViewById(R.id.img_toolbar).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(4, list.getAdapter().getItemViewType(0));

        video("DCIM/Camera/clip.mp4");
        // A file added after start shows up only once a pull to refresh has rescanned.
        pullToRefresh(activity);
        assertEquals(Arrays.asList("Camera|1 video", "Movies|1 video"), rows(activity));

        // The last folders disappear: a refresh clears the rows and shows the no-video text.
        holiday.delete();
        new File(root, "DCIM/Camera/clip.mp4").delete();
        pullToRefresh(activity);
        assertEquals(0, rows(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_main_noVideo).getVisibility());
    }

    @Test
    public void tappingAFolderOpensItsVideoList() throws Exception {
        video("Movies/holiday.mp4");
        video("DCIM/Camera/clip.mp4");
        HDMXPlayerMainActivity activity = start();
        // cv_roe_main is the tap target on a folder row. The started intent must name the video
        // list screen and carry "main_page" under FROM and the folder name under "mName".
        row(activity, "Movies").findViewById(R.id.cv_roe_main).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerVideoList.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_page", intent.getStringExtra("FROM"));
        assertEquals("Movies", intent.getStringExtra("mName"));
    }

    @Test
    public void sheetHideLocksTheFolderVideosIntoThePrivateList() throws Exception {
        video("Movies/holiday.mp4");
        video("Movies/party.mkv");
        video("DCIM/Camera/clip.mp4");
        HDMXPlayerMainActivity activity = start();
        // Locking from the sheet asks first with a "Lock videos?" dialog; the positive button
        // confirms it.
        sheetOption(activity, "Movies", R.id.lv_hide_bottom_main);
        AlertDialog dialog = latestDialog();
        assertEquals("Lock videos?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Each video is renamed with a leading dot in the same folder. The private list holds the
        // new paths, holiday before party.
        assertTrue(new File(root, "Movies/.holiday.mp4").exists());
        assertTrue(new File(root, "Movies/.party.mkv").exists());
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        List<String> locked = new ArrayList<>();
        for (VideoItem item : new AppPreferences(activity).getPrivateVideoList()) {
            locked.add(item.getPath());
        }
        assertEquals(Arrays.asList(new File(root, "Movies/.holiday.mp4").getPath(),
                new File(root, "Movies/.party.mkv").getPath()), locked);
        // Movies has no visible videos left, so only Camera remains, and "Folder is locked" is
        // shown.
        assertEquals(Arrays.asList("Camera|1 video"), rows(activity));
        assertTrue(shows(activity, "Folder is locked"));
    }

    @Test
    public void sheetRenameRenamesTheFolder() throws Exception {
        video("Movies/holiday.mp4");
        HDMXPlayerMainActivity activity = start();
        sheetOption(activity, "Movies", R.id.lv_bottomSheet_rename);
        AlertDialog dialog = latestDialog();
        // The rename dialog's EditText is found by walking the window's views, since it is reached
        // by type rather than id. It starts filled with the current folder name.
        EditText input = (EditText) findInstance(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Movies", input.getText().toString());
        input.setText("Trips");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Advances the main looper a further second so that work posted with a delay has also run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(new File(root, "Trips/holiday.mp4").exists());
        assertFalse(new File(root, "Movies").exists());
        assertEquals(Arrays.asList("Trips|1 video"), rows(activity));
        assertTrue(shows(activity, "Folder is Renamed"));
    }

    @Test
    public void sheetDeleteRemovesTheFolderVideos() throws Exception {
        video("Movies/holiday.mp4");
        video("Movies/party.mkv");
        video("DCIM/Camera/clip.mp4");
        HDMXPlayerMainActivity activity = start();
        // The option with id lv_share_vList deletes the folder's videos once the positive button
        // is pressed; other folders keep theirs.
        sheetOption(activity, "Movies", R.id.lv_share_vList);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(new File(root, "Movies/party.mkv").exists());
        assertTrue(new File(root, "DCIM/Camera/clip.mp4").exists());
        assertEquals(Arrays.asList("Camera|1 video"), rows(activity));
    }

    @Test
    public void renameIsRefusedWhenBlankOrUnchangedAndFailsOntoAnExistingFolder() throws Exception {
        video("Movies/holiday.mp4");
        video("Download/talk.avi");
        HDMXPlayerMainActivity activity = start();
        // Three names are tried in turn: blank, the same name in another letter case, and the name
        // of an existing folder. None may move a file or show "Folder is Renamed", and by the end
        // the "Some error occurs" message is expected.
        for (String name : new String[]{"   ", "movies", "Download"}) {
            sheetOption(activity, "Movies", R.id.lv_bottomSheet_rename);
            AlertDialog dialog = latestDialog();
            ((EditText) findInstance(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(name, new File(root, "Movies/holiday.mp4").exists());
            assertTrue(name, new File(root, "Download/talk.avi").exists());
            assertFalse(name, shows(activity, "Folder is Renamed"));
        }
        assertEquals(Arrays.asList("Download|1 video", "Movies|1 video"), rows(activity));
        assertTrue(shows(activity, "Some error occurs"));
    }

    @Test
    public void selectionModeTicksFoldersThenDeletesAndHidesThem() throws Exception {
        video("Movies/holiday.mp4");
        video("Movies/party.mkv");
        video("DCIM/Camera/clip.mp4");
        video("Download/talk.avi");
        HDMXPlayerMainActivity activity = start();
        TextView count = activity.findViewById(R.id.tv_tbMainSelected);

        select(activity, "Movies", "Camera");
        // The count text has two spaces before "items" for a non-zero count, while the empty state
        // later reads "0 items selected" with one.
        assertEquals("2  items selected", count.getText().toString());
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(root, "Movies/holiday.mp4").exists());
        assertFalse(new File(root, "DCIM/Camera/clip.mp4").exists());
        // After the delete the selection bar hides, and only the untouched folder remains.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        assertEquals(Arrays.asList("Download|1 video"), rows(activity));

        select(activity, "Download");
        assertEquals("1  items selected", count.getText().toString());
        activity.findViewById(R.id.img_tbMain_hideMultiple).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Hiding from selection mode locks like the sheet does: the file gets a dot prefix, its
        // path is first in the private list, and the last row goes.
        assertTrue(new File(root, "Download/.talk.avi").exists());
        assertEquals(new File(root, "Download/.talk.avi").getPath(),
                new AppPreferences(activity).getPrivateVideoList().get(0).getPath());
        assertEquals(0, rows(activity).size());
        assertEquals("0 items selected", count.getText().toString());
    }

    @Test
    public void selectionModeSharesAndShowsPropertiesOfTickedFolders() throws Exception {
        video("Movies/holiday.mp4");
        video("Movies/party.mkv");
        video("DCIM/Camera/clip.mp4");
        video("Download/talk.avi");
        HDMXPlayerMainActivity activity = start();
        select(activity, "Movies", "Camera");

        actionMenu(activity, R.id.action_list_action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND_MULTIPLE intent. Each ticked folder adds all its videos, 1 + 2
        // = 3 content uris, listed with Camera's clip before the two Movies files.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        List<String> streams = new ArrayList<>();
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            streams.add(uri.toString());
        }
        String base = "content://media.tool.saxvideoplayer.provider/external_files/";
        assertEquals(Arrays.asList(base + "DCIM/Camera/clip.mp4", base + "Movies/holiday.mp4",
                base + "Movies/party.mkv"), streams);

        actionMenu(activity, R.id.action_list_action_properties);
        AlertDialog properties = latestDialog();
        // Properties sums the ticked folders: 2 folders and 3 videos. Since video() writes 1000
        // bytes per file, the size is formatted from 3 × 1000 = 3000 bytes.
        assertEquals("2 folders, 3 videos", ((TextView) properties.findViewById(R.id.tv_propDialMultiValueContain)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, 3000),
                ((TextView) properties.findViewById(R.id.tv_propDialMultiValueSize)).getText().toString());
    }

    @Test
    public void searchListsMatchingVideosAndTappingOnePlaysIt() throws Exception {
        video("Movies/Holiday.mp4");
        video("Movies/party.mkv");
        File beach = video("DCIM/Camera/beach holiday.mp4");
        HDMXPlayerMainActivity activity = start();
        activity.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMainSearch).getVisibility());
        EditText input = activity.findViewById(R.id.et_tbMainSearch);
        assertTrue(input.isFocused());
        // Robolectric's activity reports as current focus only the view it is told about.
        shadowOf(activity).setCurrentFocus(input);
        input.setText("holi");

        RecyclerView results = layout(activity, R.id.rv_search_main);
        assertEquals(View.VISIBLE, results.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.tv_row_name_videoList)).getText().toString());
        }
        // "holi" matches both "Holiday.mp4" and "beach holiday.mp4" regardless of case and leaves
        // party.mkv out; the shown order puts beach first.
        assertEquals(Arrays.asList("beach holiday.mp4", "Holiday.mp4"), titles);

        results.getChildAt(0).findViewById(R.id.cv_row_videoList).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_search", intent.getStringExtra("FROM"));
        // The player intent carries "main_search" under FROM and the tapped file's full path under
        // video_url_search.
        assertEquals(beach.getPath(), intent.getStringExtra("video_url_search"));
    }

    @Test
    public void settingsStoreResumeOrientationBrightnessAndAutoPlay() throws Exception {
        HDMXPlayerMainActivity activity = start();
        activity.findViewById(R.id.img_toolbar_main).performClick();
        // Settings is opened from the overflow popup menu; performIdentifierAction returns true
        // only if the item was handled.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_main_settings, 0));
        idle();
        ListView settings = activity.findViewById(R.id.lv_setting);
        AppPreferences prefs = new AppPreferences(activity);

        // Setting rows by position: 0 resume, 1 orientation, 2 brightness, 3 auto-play.
        tapSetting(settings, 0);
        AlertDialog resume = latestDialog();
        // The resume dialog opens with item 2 checked; choosing item 1 stores "start".
        assertEquals(2, resume.getListView().getCheckedItemPosition());
        tapSetting(resume.getListView(), 1);
        assertEquals("start", prefs.getDefault());

        tapSetting(settings, 1);
        AlertDialog orientation = latestDialog();
        assertEquals("Automatic", ((TextView) orientation.findViewById(R.id.tv_orDialog_automatic)).getText().toString());
        orientation.findViewById(R.id.tv_orDialog_automatic).performClick();
        assertEquals("automatic", prefs.getScreen());

        tapSetting(settings, 2);
        // The positive button on the brightness dialog turns remember-bright on.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getRememberBright());

        tapSetting(settings, 3);
        // The negative button on the auto-play dialog turns next-auto off and shows "Setting
        // saved".
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getNextAutoSetting());
        assertTrue(shows(activity, "Setting saved"));
    }

    @Test
    public void lastPlayedBarShowsTitleAndTimeAndResumesInThePlayer() throws Exception {
        File clip = video("Movies/my.clip.mp4");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The stored title is a full path, and the bar shows only the file name without its last
        // extension, so "my.clip.mp4" gives "my.clip". This is the same rule as
        // SdCardHelper.formatName.
        prefs.setVideoTitle(clip.getPath());
        prefs.setVideoDuration("01:05");
        prefs.setVideoTotal("10:00");
        HDMXPlayerMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_player).getVisibility());
        assertEquals("my.clip", ((TextView) activity.findViewById(R.id.tv_videoTitle_main)).getText().toString());
        // Duration and total are joined as stored, giving "01:05/10:00".
        assertEquals("01:05/10:00", ((TextView) activity.findViewById(R.id.tv_duration_main)).getText().toString());

        activity.findViewById(R.id.rl_player).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), intent.getComponent().getClassName());
        // The bar starts the player with no extras at all.
        assertNull(intent.getExtras());

        // A stored name with no dot is shown whole.
        prefs.setVideoTitle(new File(root, "Movies/my").getPath());
        pullToRefresh(activity);
        assertEquals("my", ((TextView) activity.findViewById(R.id.tv_videoTitle_main)).getText().toString());

        // With no video left the bar goes.
        assertTrue(clip.delete());
        pullToRefresh(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_player).getVisibility());
    }

    @Test
    public void sdCardDeleteAsksForTheCardTreeAndStoresTheGrant() throws Exception {
        SdCardHelper helper = new SdCardHelper();
        // Only the volume root of a removable tree is accepted. The primary tree and a sub-folder
        // of the card are refused.
        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        assertTrue(helper.isSdCardUri(card));
        assertFalse(helper.isSdCardUri(primary));
        assertFalse(helper.isSdCardUri(Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3AMovies")));

        // The host's only storage volume is reported removable, so its folders count as on the card.
        video("Movies/holiday.mp4");
        video("DCIM/Camera/clip.mp4");
        video("Download/talk.avi");
        // Marks the volume of the first app external files directory as removable.
        ShadowEnvironment.setExternalStorageRemovable(
                RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], true);
        HDMXPlayerMainActivity activity = start();
        // A lock whose hint is cancelled is dropped.
        sheetOption(activity, "Movies", R.id.lv_hide_bottom_main);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Cancelling the hint leaves Movies unlocked, which is why it can still be selected below.
        latestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();

        select(activity, "Movies", "Camera");
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        latestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        // After yes on the hint, the screen opens the system tree picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // Returning the primary tree is rejected with "Please select SDCARD", and the stored valid
        // path stays the empty string.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(primary));
        idle();
        assertTrue(shows(activity, "Please select SDCARD"));
        assertEquals("", new AppPreferences(activity).getValidPath());

        // The helper answers the picker with the card tree, and the pending delete then runs. Both
        // folders are gone, only Download is listed, and the card uri is stored and persisted.
        HDMXPlayerVideoListTest.CardDocuments.grant(activity);
        assertFalse(new File(root, "Movies").exists());
        assertFalse(new File(root, "DCIM/Camera").exists());
        assertEquals(Arrays.asList("Download|1 video"), rows(activity));
        assertEquals(card.toString(), new AppPreferences(activity).getValidPath());
        assertEquals(card, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    /**
     * Builds the row view from the adapter and calls performItemClick, so the item listener runs
     * without the list being laid out.
     */
    private static void tapSetting(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Long-presses the first folder to start selection mode, then ticks each folder's box. */
    private static void select(HDMXPlayerMainActivity activity, String... folders) {
        row(activity, folders[0]).findViewById(R.id.cv_roe_main).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        for (String folder : folders) {
            View box = row(activity, folder).findViewById(R.id.cb_row_main);
            // Check boxes appear only in selection mode, so each must be visible before it is
            // clicked.
            assertEquals(View.VISIBLE, box.getVisibility());
            box.performClick();
        }
    }

    /**
     * Opens the selection bar's more menu and fires one item by id through the latest popup.
     */
    private static void actionMenu(HDMXPlayerMainActivity activity, int item) {
        activity.findViewById(R.id.img_tbMain_actionMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    /** Opens the folder's sheet with its more button and taps one option. */
    private static void sheetOption(HDMXPlayerMainActivity activity, String folder, int option) {
        row(activity, folder).findViewById(R.id.img_row_more).performClick();
        idle();
        // The sheet is looked up by its fragment tag. Its title must equal the folder, which shows
        // the right row opened it.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        assertEquals(folder, ((TextView) sheet.getDialog().findViewById(R.id.tv_bottomScreen_name)).getText().toString());
        sheet.getDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Fails with the current rows in the message, so a missed lookup shows what was on screen.
     */
    private static View row(Activity activity, String folder) {
        RecyclerView list = layout(activity, R.id.rv_main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (folder.equals(((TextView) row.findViewById(R.id.tv_row_name_main)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + folder + " in " + rows(activity));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** True when a view on the screen (snackbars included) shows exactly this text. */
    private static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that checks the view itself, then each child in order.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first match in depth-first order, or null when there is none.
     */
    private static View findInstance(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInstance(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.srl_main);
        // All events share one down time. The pointer moves from y 10 through 40 to 400 in steps
        // of 40, a 390-pixel drag down, with each event's time offset by y ms.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue("spinner shown", swipe.isRefreshing());
        // Robolectric does not draw, so the spinner's move-in animation never ends by itself; end
        // it as a drawn frame would, and the layout calls the screen's refresh listener.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getAnimation() != null) {
                // onAnimationEnd is not public, so it is reached by reflection.
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
        // Lets the refresh work started by the listener run before the caller reads the list.
        idle();
    }

    /**
     * Checks that the screen asked for read storage on launch and that the last-played bar is
     * hidden, then grants the request and returns the activity.
     */
    private static HDMXPlayerMainActivity start() {
        HDMXPlayerMainActivity activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("storage permission requested", request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_player).getVisibility());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes 1000 zero bytes per file; the properties test relies on this for its 3000-byte total.
     */
    private File video(String path) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1000]);
        }
        return file;
    }

    /** The list as the window lays it out once the main looper has run. */
    private static RecyclerView layout(Activity activity, int id) {
        idle();
        return activity.findViewById(id);
    }

    /** The folder rows shown, as "name|count". */
    private static List<String> rows(Activity activity) {
        // Only laid-out children are read, so rows scrolled off screen would not be listed.
        RecyclerView list = layout(activity, R.id.rv_main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_row_name_main)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_row_count_main)).getText());
        }
        return rows;
    }
}
