/*
 * Drives the video list activity of one folder. The Movies folder holds three videos of 1000, 2000
 * and 3000 bytes, and a fourth sits in Other, which the Movies list must not show. Tests act
 * through rows, the row sheet, popup menus and selection mode, then check files on disk, the rows
 * shown, the started intents and AppPreferences. The static helpers below are shared with the
 * private folder and private list tests. idle runs the main looper; rows lays the RecyclerView out
 * so its children exist; row, tick and sheetOption press row views; menu and clickDialog answer
 * popups and dialogs; CardDocuments serves the card's document tree when a test needs a grant.
 */
package media.tool.saxvideoplayer.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video list of one folder: rows, list/grid, play, the row sheet and selection mode,
 * on videos made in the host's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerVideoListTest {

    /**
     * Movies under this test's external storage.
     */
    private File movies;

    @Before
    public void makeVideos() throws Exception {
        // Cleared first so share URIs resolve against this test's storage folder.
        forgetFileProviderRoots();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        video("a.mp4", 1000);
        video("b.mp4", 2000);
        video("c.mp4", 3000);
        // d.mp4 lies in another folder, so a Movies list showing it would fail the row checks.
        new File(Environment.getExternalStorageDirectory(), "Other").mkdirs();
        write(new File(Environment.getExternalStorageDirectory(), "Other/d.mp4"), 10);
    }

    @Test
    public void listsFolderVideosInStoredViewModeAndTapPlaysFromThatItem() {
        HDMXPlayerVideoList screen = open();
        assertEquals("Movies", text(screen.getWindow().getDecorView(), R.id.tv_toolbar));
        assertEquals(names("a.mp4", "b.mp4", "c.mp4"), rowNames(screen));
        // The list layout is the default while no view mode is stored.
        assertFalse(rows(screen).getLayoutManager() instanceof GridLayoutManager);

        // The img_toolbar tap switches to a grid and stores 1 as the grid mode; a fresh screen
        // reads it back and uses three columns.
        screen.findViewById(R.id.img_toolbar).performClick();
        assertTrue(rows(screen).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, new AppPreferences(screen).getGridView());
        HDMXPlayerVideoList again = open();
        assertTrue(rows(again).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, ((GridLayoutManager) rows(again).getLayoutManager()).getSpanCount());

        row(again, "b.mp4").findViewById(R.id.cv_row_videoList).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        // The player gets the whole folder list plus the tapped index: list.size() is 3 and b.mp4
        // sits at the passed index.
        assertEquals("videoList", play.getStringExtra("FROM"));
        ArrayList<VideoItem> list = play.getParcelableArrayListExtra("video_list");
        assertEquals(new File(movies, "b.mp4").getPath(), list.get(play.getIntExtra("video_position", -1)).getPath());
        assertEquals(3, list.size());
    }

    @Test
    public void sheetHidesRenamesSharesAndShowsProperties() {
        HDMXPlayerVideoList screen = open();

        // Hiding renames a.mp4 to .a.mp4 and saves that dotted path as the only private video.
        sheetOption(screen, "a.mp4", R.id.lv_hide_bottom_main);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertFalse(new File(movies, "a.mp4").exists());
        assertTrue(new File(movies, ".a.mp4").exists());
        assertEquals(names(new File(movies, ".a.mp4").getPath()), paths(new AppPreferences(screen).getPrivateVideoList()));
        assertEquals(names("b.mp4", "c.mp4"), rowNames(screen));
        assertTrue(showsText(screen, "Videos is Locked, watch in at private folder"));
        // After the hide, the play position must still index c.mp4 in the shorter list passed to
        // the player.
        row(screen, "c.mp4").findViewById(R.id.cv_row_videoList).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        ArrayList<VideoItem> list = play.getParcelableArrayListExtra("video_list");
        assertEquals(new File(movies, "c.mp4").getPath(), list.get(play.getIntExtra("video_position", -1)).getPath());

        sheetOption(screen, "b.mp4", R.id.lv_bottomSheet_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = views(rename.getWindow().getDecorView(), EditText.class).get(0);
        // The rename box shows the name without its extension; the extension is kept, so beach
        // becomes beach.mp4.
        assertEquals("b", name.getText().toString());
        name.setText("beach");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, "beach.mp4").exists());
        assertEquals(names("beach.mp4", "c.mp4"), rowNames(screen));
        assertTrue(showsText(screen, "Video is Renamed"));

        sheetOption(screen, "c.mp4", R.id.lv_share_vList);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // Share URIs come from the app's FileProvider authority, and their path ends in the folder
        // and file name.
        assertEquals("media.tool.saxvideoplayer.provider", streams.get(0).getAuthority());
        assertTrue(streams.get(0).getPath().endsWith("/Movies/c.mp4"));

        sheetOption(screen, "c.mp4", R.id.lv_properties_main);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("c.mp4", text(dialog, R.id.tv_propDialog_valueName));
        assertEquals(new File(movies, "c.mp4").getAbsolutePath(), text(dialog, R.id.tv_propDialog_valueLocation));
        assertEquals(android.text.format.Formatter.formatFileSize(screen, 3000), text(dialog, R.id.tv_propDialog_valueSize));
        assertEquals(java.text.DateFormat.getDateInstance().format(new java.util.Date(new File(movies, "c.mp4").lastModified())),
                text(dialog, R.id.tv_propDialog_valueDate));
        ShadowDialog.getLatestDialog().dismiss();

        // A row hide dismissed with back leaves the toolbar hide to the selection.
        sheetOption(screen, "beach.mp4", R.id.lv_hide_bottom_main);
        // cancel() dismisses the hide prompt like Back; beach.mp4 must not join the later
        // hide-multiple, which takes only the ticked c.mp4.
        ShadowDialog.getLatestDialog().cancel();
        row(screen, "c.mp4").findViewById(R.id.cv_row_videoList).performLongClick();
        tick(screen, "c.mp4");
        screen.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertTrue(new File(movies, ".c.mp4").exists());
        assertTrue(new File(movies, "beach.mp4").exists());
    }

    @Test
    public void selectionModeSharesShowsPropertiesDeletesAndHides() throws Exception {
        HDMXPlayerVideoList screen = open();
        menu(screen.findViewById(R.id.img_toolbarList_more), R.id.action_list_select);
        // The action-mode bar is visible while selecting and is gone again after the delete.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());
        tick(screen, "a.mp4");
        tick(screen, "b.mp4");
        assertEquals("2  items selected", text(screen.getWindow().getDecorView(), R.id.tv_tbSelected));

        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_properties);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(dialog, R.id.tv_propDialMultiValueContain));
        // 1000 + 2000 bytes for a.mp4 and b.mp4.
        assertEquals(android.text.format.Formatter.formatFileSize(screen, 3000), text(dialog, R.id.tv_propDialMultiValueSize));
        ShadowDialog.getLatestDialog().dismiss();

        // Sizes past 2 GB, of one video and of the total.
        new java.io.RandomAccessFile(new File(movies, "b.mp4"), "rw").setLength(3L << 30);
        // b.mp4 grows to 3L << 30 = 3221225472 bytes, past the int range, so the total 3221226472
        // and the single size must both be summed and formatted as long values.
        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_properties);
        assertEquals(android.text.format.Formatter.formatFileSize(screen, (3L << 30) + 1000),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_propDialMultiValueSize));
        ShadowDialog.getLatestDialog().dismiss();
        sheetOption(screen, "b.mp4", R.id.lv_properties_main);
        assertEquals(android.text.format.Formatter.formatFileSize(screen, 3L << 30),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_propDialog_valueSize));
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(movies, "a.mp4").exists());
        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, "c.mp4").exists());
        assertEquals(names("c.mp4"), rowNames(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());

        // A long press opens selection mode with zero ticked rows, not with the pressed row
        // ticked.
        row(screen, "c.mp4").findViewById(R.id.cv_row_videoList).performLongClick();
        assertEquals(screen.getString(R.string.zero_item), text(screen.getWindow().getDecorView(), R.id.tv_tbSelected));
        tick(screen, "c.mp4");
        menu(screen.findViewById(R.id.img_tbVideoList_actionMore), R.id.action_list_action_share);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Hiding the only ticked row saves its dotted path as the stored private list and leaves
        // no rows on screen.
        screen.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertTrue(new File(movies, ".c.mp4").exists());
        assertEquals(names(new File(movies, ".c.mp4").getPath()), paths(new AppPreferences(screen).getPrivateVideoList()));
        assertEquals(names(), rowNames(screen));
    }

    /** On a card with no grant yet the rename or lock waits for the card's tree; a cancelled hint is dropped. */
    @Test
    public void sdCardRenameAndLockRunOnceTheCardTreeIsGranted() {
        // The external files volume is marked removable, so the screen treats these videos as card
        // files that need a granted tree.
        ShadowEnvironment.setExternalStorageRemovable(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], true);
        HDMXPlayerVideoList screen = open();
        sheetOption(screen, "a.mp4", R.id.lv_hide_bottom_main);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the hint drops the pending hide of a.mp4, which must not run after the later
        // grant.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();

        sheetOption(screen, "b.mp4", R.id.lv_bottomSheet_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        views(rename.getWindow().getDecorView(), EditText.class).get(0).setText("beach");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Accepting the hint opens the folder picker; grant registers CardDocuments and returns
        // the tree, and then the waiting rename runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        CardDocuments.grant(screen);
        assertTrue(new File(movies, "beach.mp4").exists());
        assertTrue(new File(movies, "a.mp4").exists());

        // Releasing the grant makes the next card action ask again; both ticked rows are then
        // hidden through one grant.
        screen.getContentResolver().releasePersistableUriPermission(CardDocuments.TREE, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        row(screen, "a.mp4").findViewById(R.id.cv_row_videoList).performLongClick();
        tick(screen, "a.mp4");
        tick(screen, "c.mp4");
        screen.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        CardDocuments.grant(screen);
        assertTrue(new File(movies, ".a.mp4").exists());
        assertTrue(new File(movies, ".c.mp4").exists());
    }

    /** Lock from the video list, see it in the private list, unlock it there: it is back in the video list. */
    @Test
    public void lockedVideoGoesToPrivateListAndBackAfterUnlock() {
        HDMXPlayerVideoList screen = open();
        sheetOption(screen, "b.mp4", R.id.lv_hide_bottom_main);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertEquals(names("a.mp4", "c.mp4"), rowNames(open()));

        // Built with no extras, unlike the open() helpers.
        HDMXPlayerPrivateList privateList = Robolectric.buildActivity(HDMXPlayerPrivateList.class).setup().get();
        assertEquals(names(".b.mp4"), rowNames(privateList));
        sheetOption(privateList, ".b.mp4", R.id.lv_unLockPrivate);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertTrue(new File(movies, "b.mp4").exists());
        // Unlocking also drops the video from the stored private list.
        assertTrue(new AppPreferences(privateList).getPrivateVideoList().isEmpty());

        assertEquals(names("a.mp4", "b.mp4", "c.mp4"), rowNames(open()));
    }

    // ---- helpers ----

    /**
     * FileProvider keeps the roots it resolved in a static cache, and each Robolectric test has its
     * own external storage directory: drop the roots of an earlier test.
     */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider reached by reflection; get(null) reads
        // its static value.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private void video(String name, int size) throws IOException {
        // mkdirs is called per video so the folder exists in this test's fresh storage.
        movies.mkdirs();
        write(new File(movies, name), size);
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private HDMXPlayerVideoList open() {
        // mName selects the folder whose videos are listed.
        Intent intent = new Intent().putExtra("FROM", "main_page").putExtra("mName", "Movies");
        HDMXPlayerVideoList screen = Robolectric.buildActivity(HDMXPlayerVideoList.class, intent).setup().get();
        idle(0);
        return screen;
    }

    static void idle(long millis) {
        // idle() runs everything due now; idleFor then moves the looper clock forward by millis,
        // running delayed messages that fall due in that span.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView rows(Activity screen) {
        // The private list uses its own RecyclerView id; an exact 1080 by 1920 measure and layout
        // makes the child views reflect the adapter's current data before they are read.
        RecyclerView list = screen.findViewById(screen instanceof HDMXPlayerPrivateList ? R.id.rv_PrivateVideoList : R.id.rv_videoList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Names shown on the visible video rows (header and separator rows have no name). */
    static List<String> rowNames(Activity screen) {
        RecyclerView list = rows(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_row_name_videoList);
            // Header and separator rows lack the name view; rows present but not visible are also
            // skipped.
            if (name != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static View row(Activity screen, String name) {
        RecyclerView list = rows(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_row_name_videoList);
            // Matches the exact shown name, the first match wins, and a missing row fails the
            // test.
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void tick(Activity screen, String name) {
        // Ticking clicks the row's checkbox.
        row(screen, name).findViewById(R.id.cb_row_videoList).performClick();
    }

    static List<String> names(String... names) {
        return Arrays.asList(names);
    }

    static List<String> paths(List<VideoItem> videos) {
        List<String> list = new ArrayList<>();
        for (VideoItem video : videos) {
            list.add(video.getPath());
        }
        return list;
    }

    static void sheetOption(AppCompatActivity screen, String rowName, int option) {
        // The row's more icon opens the bottom sheet, found by its fragment tag; idling before and
        // after lets the fragment attach and the option's effect run.
        row(screen, rowName).findViewById(R.id.img_row_more_videoList).performClick();
        idle(0);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        sheet.getDialog().findViewById(option).performClick();
        idle(0);
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** Opens the popup menu of the anchor and taps the item with the given id in the popup's list. */
    static void menu(View anchor, int itemId) {
        anchor.performClick();
        idle(0);
        // The popup has its own window; the last view added to the window manager is taken as the
        // popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(anchor.getContext().getSystemService(Activity.WINDOW_SERVICE))).getViews();
        ListView list = views(windows.get(windows.size() - 1), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick with a freshly built item view runs the popup's item listener
                // as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a TextView in the screen's window (a snackbar, for one) shows the text. */
    static boolean showsText(Activity screen, String text) {
        // Walks every TextView in the activity window, so a message in another window is not
        // found.
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host has no storage documents provider: this one serves the card's tree from the host's
     * files, the card's root being the first two folders of the external storage path (as the code
     * reads "/storage/ABCD-1234") unless a test sets another.
     */
    public static class CardDocuments extends ContentProvider {
        /**
         * The tree URI handed back by pick; the provider is registered under its authority.
         */
        static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        /**
         * When set, root replaces the base folder derived from the storage path.
         */
        File root;

        static CardDocuments register() {
            // Creates a provider and registers it for the tree authority; its root starts unset.
            return Robolectric.setupContentProvider(CardDocuments.class, TREE.getAuthority());
        }

        /** Answers the folder picker the screen has opened with the card's tree. */
        static void pick(Activity screen) {
            // Takes the latest activity started for a result and answers it with RESULT_OK and the
            // tree URI, then idles 1000 ms for the resumed work.
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));
            idle(1000);
        }

        static void grant(Activity screen) {
            register();
            pick(screen);
        }

        private File file(String documentId) {
            // For a storage path /a/b/c, split gives "", "a", "b", "c" and the base is /a/b; the
            // id's part after its first colon is the relative path, and with no colon indexOf
            // gives -1 so the whole id is used.
            String[] volume = Environment.getExternalStorageDirectory().getPath().split("/");
            File base = root != null ? root : new File("/" + volume[1] + "/" + volume[2]);
            return new File(base, documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            // A children query lists the folder's entries; any other query yields one row for the
            // document itself, marked by the null entry.
            String[] children = uri.getPath().endsWith("/children") ? file(id).list() : new String[]{null};
            for (String child : children) {
                // Child ids join with a slash unless the id ends in the colon, so the root's
                // children get no extra slash.
                String rowId = child == null ? id : id + (id.endsWith(":") ? "" : "/") + child;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each column gets the document id, except the display name, which gets the
                    // file name.
                    row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? file(rowId).getName() : rowId;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri document = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File file = file(DocumentsContract.getDocumentId(document));
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            // No display name means delete the document recursively; otherwise rename it within
            // its folder. Either failure throws, so the calling screen sees the operation fail.
            if (name == null ? !delete(file) : !file.renameTo(new File(file.getParentFile(), name))) {
                throw new IllegalStateException(method + " failed: " + file);
            }
            return new Bundle();
        }

        private boolean delete(File file) {
            File[] children = file.listFiles();
            // Children are deleted first so a folder is empty when it is removed; a plain file
            // lists as null, which ends the loop at once.
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
            return file.delete();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The views of the given type in the tree, in drawing order. */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order walk: a view is added before its descendants, so get(0) returns the first
        // match in tree order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
