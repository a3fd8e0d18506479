/*
 * Shows the videos saved in the private list as a list or a three-column grid, with header and
 * separator rows mixed in, and lets the user play, share, inspect, delete or unlock them. The list
 * comes from AppPreferences and is enriched with duration, size and id from LockedFolderStore
 * records whose name matches a video's path. Unlocking renames a file to its name without the
 * first character, and deleting removes it. When a file sits on the removable volume, or a plain
 * File delete fails, the work goes through a Storage Access Framework tree picked with request
 * code 99, whose grant is persisted. The static flags, sdCardVideos and the pending path and
 * position carry an unfinished delete or unlock across the picker round trip.
 */
package media.tool.saxvideoplayer.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import adapters.VideoListAdapter;
import models.AdItem;
import androidx.documentfile.provider.DocumentFile;
import listeners.ItemActionListener;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.classes.HDMXPlayerFloatingService;
import media.tool.saxvideoplayer.util.AppUtils;
import media.tool.saxvideoplayer.util.SdCardHelper;
import database.LockedFolderStore;
import models.VideoItem;
import app.dialogs.VideoBottomSheet;

/**
 * Three callback routes end up in this class: popup menu items, adapter row clicks, checks and
 * long clicks, and options chosen in the video bottom sheet.
 */
@SuppressLint("WrongConstant")
public class HDMXPlayerPrivateList extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, ItemActionListener, VideoBottomSheet.VideoBottomSheetListener {

    /**
     * Incremented once for every separator row inserted by either separator builder; nothing in
     * this class resets it, and being static it is shared by every instance.
     */
    public static int separatorCount;
    /**
     * Raised by deleteFile or deleteOnSdCard when a delete succeeds; the caller checks it, lowers
     * it, then pushes deletedVideos to the adapter and saves the list.
     */
    public static boolean videoDeleted;
    /**
     * Set by requestPermissionFor when no matching tree grant exists; handlePermissionResult
     * checks it first and resumes the delete.
     */
    public static boolean awaitingSdCardForDelete;
    /**
     * Set by unlockWithPermission when the unlock must wait for a tree grant;
     * handlePermissionResult resumes the unlock with sdCardVideos.
     */
    public static boolean awaitingSdCardForMove;
    /**
     * True when the unlock dialog was opened from the bottom sheet for a single row, false when it
     * was opened from the toolbar for the selection; unlockSingle branches on it.
     */
    public static boolean unlockFromSheet;
    private AlertDialog sdCardDialog;
    /**
     * splitAndUnlock sorts the selection into these two lists by volume; sdCardVideos also holds a
     * copy of the selection while the picker is open.
     */
    private ArrayList<VideoItem> sdCardVideos, otherRootVideos;
    /**
     * volumeName is also overwritten by every extractVolumeName call, which returns the last
     * stored value when the path cannot be resolved.
     */
    private String currentFolder, volumeName;
    /**
     * Used only to check that a tree URI returned by the picker points at the SD card.
     */
    private SdCardHelper storageHelper;
    /**
     * Set by enterActionMode and cleared by exitActionMode; the adapter is notified after each
     * change so rows redraw in the new mode.
     */
    public boolean actionMode = false;
    /**
     * Kept in step with selectedVideos by onItemChecked and shown through updateSelectedCount.
     */
    private int selectedCount = 0;
    private TextView titleText, selectedCountText;
    private ImageView backButton, viewToggleButton, moreButton, hideMultipleButton;
    private RelativeLayout normalToolbarLayout, actionModeBar;
    private ImageView actionMoreButton, actionDeleteButton, actionCloseButton;
    /**
     * Created in loadVideos; the name of each of its records holds a file path, which is compared
     * with the paths in privateVideos.
     */
    private LockedFolderStore historyStore;
    private AppUtils mediaUtils;
    private ArrayList<String> pathSet;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same list instance is handed to the adapter, so header and separator insertions and
     * removals here change what the adapter shows; it is also what gets saved as the private list.
     */
    private ArrayList<VideoItem> videoList;
    /**
     * The checked rows; deleteFile and deleteOnSdCard take a position that indexes this list, not
     * videoList.
     */
    private ArrayList<VideoItem> selectedVideos;
    /**
     * Filled with the names (paths) of the store records, so loadVideos can test whether a private
     * video has a record.
     */
    private ArrayList<String> pathList;
    private ArrayList<VideoItem> allVideos;
    private Toolbar toolbar;
    /**
     * Passed to every adapter built here; starts empty and is replaced by the "ad_list" extra when
     * the intent carries extras.
     */
    private ArrayList<AdItem> adList;
    /**
     * Holds the list/grid choice, the saved private video list and the tree URI string accepted
     * from the picker.
     */
    private AppPreferences prefs;
    /**
     * The path and selection index of the delete that waits for a tree grant.
     */
    private String pendingPath;
    private int pendingPosition;
    private AlertDialog unlockDialog;
    /**
     * 1 builds the grid, 0 the list; read once from the preferences in initFields.
     */
    private int viewMode;
    private String storageName;
    /**
     * The private list as loaded from preferences; removeFromPrivate drops deleted paths from it
     * in memory only.
     */
    private ArrayList<VideoItem> privateVideos;

    /**
     * Items removed by the current unlock or delete, handed to adapter.updateItems so the adapter
     * can drop them.
     */
    private ArrayList<VideoItem> unlockedVideos, deletedVideos;
    /**
     * Target of the last unlock rename; read right after a successful rename to scan the new path.
     */
    private File renamedFile;

    /**
     * The order matters. findViews must come before setupToolbar, which sets titleText. initFields
     * must come before loadIntentData, which uses prefs. loadIntentData must come before
     * loadVideos, which reads privateVideos. loadVideos must come before setupRecycler, which
     * sizes the recycler by videoList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_private_list);
        // A failure in any step skips every later step, so the screen can stay open with no
        // adapter or listeners; the user only sees a toast.
        try {
            findViews();
            initFields();
            loadStorageRoot();
            setupToolbar();
            loadIntentData();
            setupMoreButton();
            loadVideos();
            setupRecycler();
            setupClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Items from both popup menus arrive here; share and properties act on the current
     * selectedVideos, and unknown ids are reported as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_list_select:
                enterActionMode();
                return true;
            case R.id.action_list_action_share:
                shareSelected();
                return true;
            case R.id.action_list_action_properties:
                showProperties(selectedVideos);
                return true;
            default:
                return false;
        }
    }

    /**
     * Shares the ticked videos as the video list screen does: FileProvider uris (authority
     * packageName + ".provider") in one ACTION_SEND_MULTIPLE intent, offered in a chooser.
     */
    private void shareSelected() {
        try {
            ArrayList<Uri> files = new ArrayList<>();
            for (VideoItem video : selectedVideos) {
                // getUriForFile throws for a file outside the provider's configured paths; the
                // catch below then shows the error and nothing is shared.
                files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(video.getPath())));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * The video list screen's properties dialog: name, location, date and size for one video, the
     * count and total size for several.
     */
    private void showProperties(List<VideoItem> videos) {
        if (videos.isEmpty()) {
            AppUtils.showSnackbar(this, recyclerView, "No Video Selected");
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        // Name, location and date are taken from the first video, which is only shown when it is
        // the only one.
        File file = new File(videos.get(0).getPath());
        long totalSize = 0;
        // Sizes come from File.length, which counts a missing file as 0; for example files of
        // 1,000 and 500 bytes give 1,500 bytes before formatting.
        for (VideoItem video : videos) {
            totalSize += new File(video.getPath()).length();
        }
        String size = Formatter.formatFileSize(this, totalSize);
        // The empty case returned above, so this branch means exactly one video.
        if (videos.size() < 2) {
            view.findViewById(R.id.ll_propDialog_video).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_proDiaMul_layout).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_propDialog_file_type)).setText(R.string.file_type_prop);
            ((TextView) view.findViewById(R.id.tv_propDialog_title)).setText(file.getName());
            ((TextView) view.findViewById(R.id.tv_propDialog_valueName)).setText(file.getName());
            ((TextView) view.findViewById(R.id.tv_propDialog_valueLocation)).setText(file.getAbsolutePath());
            ((TextView) view.findViewById(R.id.tv_propDialog_valueDate)).setText(DateFormat.getDateInstance().format(new Date(file.lastModified())));
            ((TextView) view.findViewById(R.id.tv_propDialog_valueSize)).setText(size);
        } else {
            view.findViewById(R.id.ll_propDialog_video).setVisibility(View.GONE);
            view.findViewById(R.id.ll_proDiaMul_layout).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_propDialogMultiple_title)).setText(R.string.prop_multi_dialog);
            ((TextView) view.findViewById(R.id.tv_propDialMultiValueContain)).setText(String.valueOf(videos.size()));
            ((TextView) view.findViewById(R.id.tv_propDialMultiValueSize)).setText(size);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        // A null listener means OK just closes the dialog.
        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.create().show();
    }

    /**
     * Turns grid video rows (type 4) into list video rows (type 1); header (2) and separator (3)
     * rows keep their type.
     */
    public void useListRows() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getViewType() == 4)
                videoList.get(i).setViewType(1);
        }
    }

    /**
     * The reverse of useListRows: list video rows (1) become grid video rows (4) so the adapter
     * draws them as grid cells.
     */
    public void useGridRows() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getViewType() == 1)
                videoList.get(i).setViewType(4);
        }

    }

    /**
     * Rebuilds grid dividers: after clearing old ones, a header goes at index 3, after the first
     * row of three cells. The counter also counts inserted rows, and the first separator comes
     * when it reaches 23, later ones every 22. With 30 videos the header lands at index 3, the
     * counter reaches 23 at i = 22, a separator is inserted there, and the list ends with 32 rows.
     * With three videos or fewer the loop never reaches index 3, so no header is added.
     */
    private void addGridSeparators() {
        removeSeparators();
        if (videoList != null && videoList.size() > 1) {
            int count = 0;
            int sep = 1;

            for (int i = 0; i < videoList.size(); i++) {

                // Insert a header item at index 3
                if (i == 3) {
                    VideoItem header = new VideoItem();
                    header.setViewType(2);
                    // The list grows inside the loop and videoList.size() is read again on every
                    // pass, so inserted rows are walked and counted too.
                    videoList.add(3, header);
                }

                count++;

                if (sep == 1) {

                    if (count == 23) {
                        separatorCount++;
                        VideoItem separator = new VideoItem();
                        separator.setViewType(3);
                        videoList.add(i, separator);
                        count = 0;
                        // After the first separator, sep stays 2, so the interval stays at 22 for
                        // the rest of the list.
                        sep = 2;

                    }
                } else if (sep == 2) {
                    if (count == 22) {
                        separatorCount++;
                        VideoItem separator = new VideoItem();
                        separator.setViewType(3);
                        videoList.add(i, separator);
                        count = 0;
                    }
                }


            }
        }
    }

    private void setupClickListeners() {
        try {
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter == null) return; // no videos: setupRecycler made no adapter
                    // A true result is taken as the switch to list layout, false as the switch to
                    // grid layout.
                    if (adapter.toggleLayout()) {
                        // Separators are rebuilt before row types change; the builder strips the
                        // old header and separators first.
                        addListSeparators();
                        useListRows();
                        // Saved so the next onCreate opens in the same mode through viewMode.
                        prefs.setGridView(0);
                        viewToggleButton.setImageResource(R.drawable.ic_view_list);
                        linearLayoutManager = new LinearLayoutManager(HDMXPlayerPrivateList.this);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                    } else {
                        addGridSeparators();
                        useGridRows();
                        prefs.setGridView(1);
                        viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                        // This span lookup matches the one in setupRecycler, so full-width rows
                        // look the same after a toggle.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerPrivateList.this, 3);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int pos) {
                                // header and separator rows span all 3 columns, video items take 1
                                switch (adapter.getItemViewType(pos)) {

                                    case 2:
                                        return 3;
                                    case 3:
                                        return 3;

                                }
                                return 1;
                            }
                        });
                        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                    }
                    // A full refresh is needed because rows were inserted, removed and retyped
                    // without item-level notifications.
                    adapter.notifyDataSetChanged();

                }

            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            actionMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view);
                }
            });

            actionDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // false and 0 mean delete the current selection rather than one row from the
                    // sheet.
                    showDeleteDialog(false, 0);
                }
            });

            actionCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitActionMode();
                }
            });

            hideMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog's pos argument is unused on the toolbar path; splitAndUnlock
                    // works on the selection instead.
                    unlockFromSheet = false; // a sheet Unlock left without OK or Cancel
                    showUnlockDialog(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Clears the selection and the count and hides the action bar.
     */
    private void exitActionMode() {
        selectedVideos.clear();
        selectedCount = 0;
        updateSelectedCount(selectedCount);
        actionMode = false;
        normalToolbarLayout.setVisibility(View.VISIBLE);
        actionModeBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds videoList from privateVideos. With no store records each row gets name, path and id
     * text. Otherwise a private video whose path matches a record's name takes that record's
     * duration, name, id and size, and any other video gets size 0 and id 0. Every row starts as a
     * list row (type 1), and setupRecycler retypes it for the grid.
     */
    private void loadVideos() {
        videoList.clear();
        historyStore = new LockedFolderStore(this);
        for (int i = 0; i < historyStore.getVideos().size(); i++) {
            pathList.add(historyStore.getVideos().get(i).getName());
        }
        if (pathList.isEmpty()) {
            if (privateVideos != null && !privateVideos.isEmpty()) {
                for (int i = 0; i < privateVideos.size(); i++) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(privateVideos.get(i).getName());
                    videoItem.setPath(privateVideos.get(i).getPath());
                    videoItem.setIdText(String.valueOf(privateVideos.get(i).getId()));
                    videoItem.setViewType(1);
                    videoList.add(videoItem);

                }
            }
        } else {
            if (privateVideos != null && !privateVideos.isEmpty()) {
                for (int i = 0; i < privateVideos.size(); i++) {
                    VideoItem videoItem;
                    // pathList holds record names, so this compares the video's path with store
                    // names.
                    if (pathList.contains(privateVideos.get(i).getPath())) {
                        for (VideoItem item : historyStore.getVideos()) {
                            if (item.getName() != null && item.getName().equals(privateVideos.get(i).getPath())) {
                                videoItem = new VideoItem();
                                videoItem.setDuration(item.getDuration());
                                videoItem.setName(item.getName());
                                videoItem.setId(item.getId());
                                videoItem.setSize(item.getSize());
                                videoItem.setPath(privateVideos.get(i).getPath());
                                videoItem.setIdText(String.valueOf(privateVideos.get(i).getId()));
                                videoItem.setViewType(1);
                                videoList.add(videoItem);
                                // Only the first matching record is used, so a video yields at
                                // most one row even if several records match.
                                break; // Exit loop after finding the matching video
                            }
                        }
                    } else {
                        // The id text still comes from the private entry, while the numeric id is
                        // set to 0.
                        videoItem = new VideoItem();
                        videoItem.setName(privateVideos.get(i).getName());
                        videoItem.setSize(0);
                        videoItem.setPath(privateVideos.get(i).getPath());
                        videoItem.setIdText(String.valueOf(privateVideos.get(i).getId()));
                        videoItem.setId(0);
                        videoItem.setViewType(1);
                        videoList.add(videoItem);
                    }
                }


            }
        }

        // allVideos holds the rows without headers or separators.
        addToAllVideos(videoList);

        for (int i = 0; i < videoList.size(); i++) {
        }
        for (int i = 0; i < historyStore.getVideos().size(); i++) {
            if (pathSet.contains(historyStore.getVideos().get(i).getName())) {


            }
        }
    }


    /**
     * The overflow button's id makes showPopupMenu pick the list menu.
     */
    private void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }


    private void loadIntentData() {
        if (getIntent().getExtras() != null) {
            adList = getIntent().getExtras().getParcelableArrayList("ad_list");
        }
        // Saved lists can contain header and separator rows, because videoList is saved with them;
        // they are stripped before loadVideos copies the entries.
        privateVideos = prefs.getPrivateVideoList();
        removePrivateSeparators();
    }

    /**
     * Every list used later is created here, and the view mode is read here, before loadIntentData
     * and loadVideos need them.
     */
    private void initFields() {
        prefs = new AppPreferences(this);
        pathSet = new ArrayList<>();
        pathList = new ArrayList<>();
        videoList = new ArrayList<>();
        // A placeholder until loadIntentData replaces it with the saved list.
        privateVideos = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        mediaUtils = new AppUtils();
        List<String> xList = new ArrayList<>();
        List<VideoItem> unicList = new ArrayList<>();
        sdCardVideos = new ArrayList<>();
        otherRootVideos = new ArrayList<>();
        storageHelper = new SdCardHelper();
        unlockedVideos = new ArrayList<>();
        deletedVideos = new ArrayList<>();

        viewMode = prefs.getGridView();
        adList = new ArrayList<>();
    }

    /**
     * titleText must already be found, which is why findViews runs first.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_videoListPrivate);
        setSupportActionBar(toolbar);
        titleText.setText(R.string.private_video);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.rv_PrivateVideoList);
        viewToggleButton = findViewById(R.id.img_toolbar);
        titleText = findViewById(R.id.tv_toolbar);
        moreButton = findViewById(R.id.img_toolbarList_more);
        normalToolbarLayout = findViewById(R.id.rl_toolBarVideoList);
        actionModeBar = findViewById(R.id.rl_toolBarVideoList_actionMode);
        actionCloseButton = findViewById(R.id.img_toolBarVideoList_actionClose);
        actionDeleteButton = findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton = findViewById(R.id.img_tbVideoList_actionMore);
        backButton = findViewById(R.id.img_tbList_back);
        selectedCountText = findViewById(R.id.tv_tbSelected);
        // allVideos must exist before loadVideos appends to it.
        allVideos = new ArrayList<>();
        hideMultipleButton = findViewById(R.id.img_tbVideoList_hideMultiple);
    }

    /**
     * Grid mode inserts separators and retypes rows even when the list is empty, but an adapter is
     * only made when rows exist. List mode does nothing for an empty list, so an empty screen gets
     * no adapter and no listener.
     */
    private void setupRecycler() {
        switch (viewMode) {
            case 1:

                addGridSeparators();
                useGridRows();
                if (videoList != null && !videoList.isEmpty()) {
                    // The third argument is false for the grid adapter and true for the list
                    // adapter.
                    adapter = new VideoListAdapter(videoList, this, false, adList);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int pos) {
                            // header and separator rows span all 3 columns, video items take 1
                            switch (adapter.getItemViewType(pos)) {

                                case 2:
                                    return 3;
                                case 3:
                                    return 3;

                            }
                            return 1;
                        }
                    });
                    gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    // Sets the number of off-screen rows RecyclerView keeps ready to the whole row
                    // count.
                    recyclerView.setItemViewCacheSize(videoList.size());
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                break;
            case 0:

                if (videoList != null && !videoList.isEmpty()) {
                    addListSeparators();
                    adapter = new VideoListAdapter(videoList, this, true, adList);
                    linearLayoutManager = new LinearLayoutManager(this);
                    recyclerView.setItemViewCacheSize(videoList.size());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                break;
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.setOnItemActionListener(this);
        }
    }

    /**
     * Drops header (2) and separator (3) rows from the saved list by index as the forward walk
     * meets them.
     */
    private void removePrivateSeparators() {
        try {
            if (privateVideos != null && privateVideos.size() >= 1) {
                for (int i = 0; i < privateVideos.size(); i++) {
                    if (privateVideos.get(i).getViewType() == 2)
                        privateVideos.remove(i);
                    else if (privateVideos.get(i).getViewType() == 3)
                        privateVideos.remove(i);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }


    /**
     * Takes header and separator rows out of videoList before a separator builder inserts new
     * ones; lists of one row or fewer are left untouched.
     */
    private void removeSeparators() {
        try {
            if (videoList != null && videoList.size() > 1) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.get(i).getViewType() == 2)
                        videoList.remove(i);
                    else if (videoList.get(i).getViewType() == 3)
                        videoList.remove(i);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "some error remove", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFolderPicker() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code 99 is the only one onActivityResult handles.
        startActivityForResult(i, 99);
    }

    /**
     * Does nothing but toast when the list is empty; otherwise switches the toolbar and redraws
     * rows with actionMode now set.
     */
    private void enterActionMode() {

        if (videoList.isEmpty()) {
            AppUtils.showToast(this, "No Folder available");
            return;
        }
        actionMode = true;
        normalToolbarLayout.setVisibility(View.GONE);
        actionModeBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    /**
     * The dialog is stored in sdCardDialog so the button listeners, attached before it is created,
     * can close it. Yes opens the tree picker; Cancel only closes the dialog, and any awaiting
     * flag stays as it was.
     */
    private void showSdCardHint() {
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            TextView yesButton = dialogView.findViewById(R.id.tv_sdcard_hint_yes);
            TextView cancelButton = dialogView.findViewById(R.id.tv_sdcard_hint_cancel);

            dialogBuilder.setView(dialogView);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolderPicker();
                    sdCardDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sdCardDialog.dismiss();
                    Toast.makeText(HDMXPlayerPrivateList.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            });

            sdCardDialog = dialogBuilder.create();
            sdCardDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Continue the pending delete or unlock operation after
     * permission is granted
     *
     * @param treeUri SD-card tree URI returned from SAF picker
     */
    private void handlePermissionResult(Uri treeUri) {
        if (awaitingSdCardForDelete) {
            awaitingSdCardForDelete = false;
            // deleteOnSdCard reads selectedVideos.get(pendingPosition), so the selection is
            // rebuilt from the copy before the call.
            selectedVideos.addAll(sdCardVideos); // the selection that pendingPosition indexes
            deleteOnSdCard(this, treeUri, pendingPath, pendingPosition);
            if (videoDeleted) {
                videoDeleted = false;
                adapter.updateItems(deletedVideos);
                prefs.setPrivateVideoList(videoList);
            }
            // Clears the selection again, including the rows re-added above.
            exitActionMode();
        } else if (awaitingSdCardForMove) {
            awaitingSdCardForMove = false;
            unlockFilesWithUri(sdCardVideos, treeUri);
        }
    }

    /**
     * The menu depends on which button was tapped: the toolbar overflow gets the list menu, the
     * action-mode overflow the action menu; any other view gets an empty menu.
     */
    private void showPopupMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu
                    (new ContextThemeWrapper(this, R.style.PopupMenu), view);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            if (view.getId() == R.id.img_toolbarList_more) {
                menuInflater.inflate(R.menu.hdmxplayermenu_list, (popupMenu.getMenu()));

            } else if (view.getId() == R.id.img_tbVideoList_actionMore) {
                menuInflater.inflate(R.menu.hdmxplayermenu_action, (popupMenu.getMenu()));

            }
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * SAF version of the unlock rename: the document is renamed to the file name without its first
     * character, for example ".a.mp4" becomes "a.mp4". On success the new path is scanned, the row
     * is removed from videoList by equality, the list is saved and a new list-style adapter
     * replaces the old one.
     */
    private void unlockFile(File file, DocumentFile document, String pathVal, int position, ArrayList<VideoItem> videoItems) {

        try {
            String path = file.getParent();
            String name = file.getName();
            String newName = name.substring(1);
            renamedFile = new File(path, "" + newName);

            // DocumentFile.renameTo takes a display name, not a path, so only the name is passed.
            if (document.renameTo(renamedFile.getName())) {
                mediaUtils.scanFile(renamedFile.getAbsolutePath(), this);
                videoList.remove(videoItems.get(position));
                prefs.setPrivateVideoList(videoList);

                adapter = new VideoListAdapter(videoList, this, true, adList);
                recyclerView.setItemViewCacheSize(videoList.size());
                recyclerView.setAdapter(adapter);
                adapter.setOnItemActionListener(this);
                adapter.notifyDataSetChanged();
                AppUtils.showSnackbar(this, recyclerView, "Video is unlock");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Walks the granted tree once for every item and unlocks each document found. The parameter
     * hides the field of the same name, so only the list passed in is used.
     */
    private void unlockFilesWithUri(ArrayList<VideoItem> selectedVideos, Uri treeUri) {

        for (int i = 0; i < selectedVideos.size(); i++) {
            try {
                DocumentFile document = DocumentFile.fromTreeUri(this, treeUri);
                File file = new File(selectedVideos.get(i).getPath());
                String idText = String.valueOf(selectedVideos.get(i).getId());
                int id = Integer.parseInt(idText);
                String pathStr = file.getPath();
                // For "/storage/VOL/Movies/a.mp4" the split gives "", "storage", "VOL", "Movies",
                // "a.mp4"; starting at index 3 skips the volume prefix, so the walk is
                // findFile("Movies") then findFile("a.mp4") from the tree root.
                String[] pathParts = pathStr.split("\\/");

                // Each findFile steps one level down from the tree root. Once a level is not
                // found, document stays null for the rest of the walk and the item is skipped.
                for (int j = 3; j < pathParts.length; j++) {
                    if (document != null) {
                        document = document.findFile(pathParts[j]);
                    }
                }
                if (document != null) {
                    File file1 = new File(selectedVideos.get(i).getPath());
                    // The index i is passed so unlockFile removes this item from videoList.
                    unlockFile(file1, document, selectedVideos.get(i).getPath(), i, selectedVideos);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showError();
                return; // Exit the method if an exception occurs
            }

        }
    }

    /**
     * When isItem is true, the selection is replaced by the single row at pos. This happens only
     * if privateVideos is non-empty. The deleted items are then taken out of the adapter's list,
     * which is saved, only if at least one delete succeeded.
     */
    private void deleteSelectedVideo(boolean isItem, int pos) {
        try {
            if (isItem && selectedVideos != null && privateVideos != null && !privateVideos.isEmpty()) {
                selectedVideos.clear();
                selectedVideos.add(videoList.get(pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
            return;
        }

        // Each delete gets its index into selectedVideos; a failed File.delete moves that item to
        // the tree path, possibly via the picker.
        if (selectedVideos != null && !selectedVideos.isEmpty()) {
            deletedVideos.clear();
            for (int i = 0; i < selectedVideos.size(); i++) {
                deleteFile(selectedVideos.get(i).getPath(), i);
            }
            if (videoDeleted) {
                videoDeleted = false;
                adapter.updateItems(deletedVideos);
                prefs.setPrivateVideoList(videoList);
                AppUtils.showSnackbar(this, recyclerView, "Video is deleted");
            }

        } else {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        }
        // Runs whatever the outcome, so a delete deferred to the picker relies on the copy kept in
        // sdCardVideos.
        exitActionMode();

    }

    /**
     * Looks for HDMXPlayerFloatingService by class name among running services; a
     * SecurityException shows a toast and counts as not running.
     */
    private boolean isFloatingServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(), "Some Error Occurs");
        }
        return false;
    }

    /**
     * Plain File version of the unlock rename; renamedFile is set before the attempt, so it holds
     * the target name even when renameTo returns false.
     */
    private boolean renameToUnlocked(File file) {
        String path = file.getParent();
        String name = file.getName();
        String newName = name.substring(1);
        renamedFile = new File(path, "" + newName);

        return file.renameTo(renamedFile);
    }

    /**
     * Directories are skipped without notice. A file that File.delete cannot remove is handed to
     * the tree path, with its index saved for a resume after the picker.
     */
    private void deleteFile(String path, int position) {
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                if (file.delete()) {
                    deletedVideos.add(selectedVideos.get(position));
                    removeFromPrivate(position);
                    mediaUtils.scanFile(path, this);
                    videoDeleted = true;
                } else {
                    pendingPosition = position;
                    requestPermissionFor(path, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the rows it is given, so a second call would add them again.
     */
    private void addToAllVideos(ArrayList<VideoItem> videoList) {
        try {
            allVideos.addAll(videoList);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }


    /**
     * isItem and pos are captured by the Delete listener. Cancel ends action mode in both cases,
     * clearing any selection.
     */
    private void showDeleteDialog(boolean isItem, int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.delete_dialog);
        alertDialogBuilder.setMessage(R.string.delete_message);
        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteSelectedVideo(isItem, pos);
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitActionMode();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The tree URI string is saved as the value hasPersistedUri compares with later, and the
     * persisted grant lets later deletes and unlocks use the tree without reopening the picker.
     */
    private void persistUriPermission(Intent intent) {
        try {
            Uri treeUri = intent.getData();
            prefs.setValidPath(treeUri.toString());

            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);


        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * With no persisted grant, or one that is not the saved SD card URI, the path and the
     * selection are stored and the SAF picker hint is shown, with the delete flag set so
     * onActivityResult resumes the delete. With a grant whose URI matches the saved one, the
     * delete goes through the tree right away.
     */
    private void requestPermissionFor(String path, int position) {//Ask permission to user
        try {
            pendingPath = path;
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();

            // The size check runs first, so hasPersistedUri never reads the first grant of an
            // empty list.
            if (permissions.size() <= 0 || !hasPersistedUri(permissions)) {
                awaitingSdCardForDelete = true;
                sdCardVideos = new ArrayList<>(selectedVideos); // exitActionMode clears the selection
                showSdCardHint();
            } else {
                // Only the first persisted grant is considered, the same one hasPersistedUri
                // checked.
                Uri treeUri = permissions.get(0).getUri();
                deleteOnSdCard(this, treeUri, pendingPath, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Unlocks by plain File rename. For each success the new path is scanned, the row is removed
     * from videoList, the list is saved and an adapter update with the growing unlockedVideos list
     * is scheduled.
     */
    private void unlockVideos(ArrayList<VideoItem> selectedVideos) {
        try {
            unlockedVideos.clear();

            for (int i = 0; i < selectedVideos.size(); i++) {

                File file = new File(selectedVideos.get(i).getPath());

                if (renameToUnlocked(file)) {
                    unlockedVideos.add(selectedVideos.get(i));
                    mediaUtils.scanFile(renamedFile.getAbsolutePath(), this);
                    videoList.remove(selectedVideos.get(i));
                    prefs.setPrivateVideoList(videoList);
                    refreshAdapter(unlockedVideos);
                    AppUtils.showSnackbar(this, recyclerView, "Video is unlock");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }


    /**
     * Uses the first persisted grant when it is the saved SD card URI. Otherwise the unlock is
     * deferred: the move flag is set and the picker hint is shown.
     */
    private void unlockWithPermission(ArrayList<VideoItem> selectedVideos) {
        try {
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();

            if (permissions.size() > 0 && hasPersistedUri(permissions)) {
                Uri treeUri = permissions.get(0).getUri();
                unlockFilesWithUri(selectedVideos, treeUri);
            } else {
                sdCardVideos = new ArrayList<>(selectedVideos); // exitActionMode clears the selection
                awaitingSdCardForMove = true;
                // handlePermissionResult tests the delete flag first, so it is cleared here to
                // make sure the move branch runs.
                awaitingSdCardForDelete = false;
                showSdCardHint();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * The volume is decided by the first item's folder alone, and the whole list then goes one
     * way. For the folder "/storage/VOL/Movies" the parent is "/storage/VOL", which gives "VOL".
     */
    private void unlockList(ArrayList<VideoItem> selectedVideos) {
        if (selectedVideos != null && !selectedVideos.isEmpty()) {
            currentFolder = String.valueOf(new File(selectedVideos.get(0).getPath()).getParentFile());

            volumeName = extractVolumeName(currentFolder);

            if (volumeName.equalsIgnoreCase(storageName)) {
                unlockWithPermission(selectedVideos);

            } else {
                unlockVideos(selectedVideos);
            }

        }
    }

    /**
     * Sorts each item by its own volume, unlocks the others by plain rename first, then the SD
     * card items through the tree. For "/storage/VOL/Movies/a.mp4" extractVolumeName looks at
     * "/storage/VOL/Movies" and yields "VOL".
     */
    private void splitAndUnlock(ArrayList<VideoItem> selectedVideos) {
        sdCardVideos.clear();
        otherRootVideos.clear();

        for (int i = 0; i < selectedVideos.size(); i++) {
            String videoPath = selectedVideos.get(i).getPath();
            if (extractVolumeName(videoPath).equalsIgnoreCase(storageName)) {
                sdCardVideos.add(selectedVideos.get(i));
            } else {
                otherRootVideos.add(selectedVideos.get(i));
            }
        }

        if (otherRootVideos != null && !otherRootVideos.isEmpty())
            unlockVideos(otherRootVideos);

        if (sdCardVideos != null && !sdCardVideos.isEmpty())
            unlockWithPermission(sdCardVideos);
    }

    /**
     * From the sheet, the tapped row is appended to the selection and handled by unlockList; from
     * the toolbar, the current selection is split by volume.
     */
    private void unlockSingle(int pos) {
        if (unlockFromSheet) {
            unlockFromSheet = false;
            if (selectedVideos != null) {
                selectedVideos.add(videoList.get(pos));
                unlockList(selectedVideos);
            }

        } else {
            splitAndUnlock(selectedVideos);
        }
    }

    /**
     * OK runs the unlock and then exitActionMode, which clears selectedVideos. A deferred SD card
     * unlock therefore relies on the copy in sdCardVideos.
     */
    private void showUnlockDialog(int pos) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.unLock);
        dialogBuilder.setMessage(R.string.unlock_des);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockSingle(pos);
                        exitActionMode();
                    }
                });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockFromSheet = false;
                        unlockDialog.dismiss();
                        exitActionMode();
                    }
                });

        unlockDialog = dialogBuilder.create();
        unlockDialog.show();
    }

    /**
     * Removes from privateVideos the entries whose path matches, ignoring case, that of
     * selectedVideos at position; an exception stops the scan with an error toast.
     */
    private void removeFromPrivate(int position) {
        int index = 0;
        while (index < privateVideos.size()) {
            try {
                if (privateVideos.get(index).getPath().equalsIgnoreCase(selectedVideos.get(position).getPath())) {
                    privateVideos.remove(index);
                }
                index++;
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                break; // Exit the loop if an exception occurs
            }
        }
    }

    /**
     * Rebuilds list dividers: after clearing old ones, a header goes at index 1, after the first
     * video, and a separator every 15 counted rows, with inserted rows counted too. With 20 videos
     * the header lands at index 1, the counter reaches 15 at i = 14, a separator is inserted
     * there, and the list ends with 22 rows.
     */
    private void addListSeparators() {
        removeSeparators();
        int separatorCounter = 0;
        if (videoList != null && videoList.size() > 1) {

            for (int i = 0; i < videoList.size(); i++) {
                // Insert a header item at index 1
                if (i == 1) {
                    VideoItem header = new VideoItem();
                    header.setViewType(2);
                    videoList.add(1, header);
                }

                separatorCounter++;

                if (separatorCounter == 15) {
                    separatorCount++;
                    VideoItem separator = new VideoItem();
                    separator.setViewType(3);
                    videoList.add(i, separator);
                    separatorCounter = 0;
                }

            }
        }
    }

    /**
     * Walks the tree as unlockFilesWithUri does and deletes the document found. On success the old
     * path is scanned, the item at pos in selectedVideos is recorded as deleted and dropped from
     * privateVideos, and videoDeleted is raised; otherwise nothing changes.
     */
    public void deleteOnSdCard(Context context, Uri treeUri, String path, int pos) {

        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        String filePath = new File(path).getPath();
        String[] pathParts = filePath.split("\\/");

        for (int i = 3; i < pathParts.length; i++) {
            if (document != null) {
                document = document.findFile(pathParts[i]);
            }
        }

        if (document != null && document.delete()) {//to check if file is deleted
            mediaUtils.scanFile(path, this);
            deletedVideos.add(selectedVideos.get(pos));
            removeFromPrivate(pos);
            videoDeleted = true;
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // A tap on the row card plays the video. A running floating player is stopped first,
            // and the selection is cleared.
            if (view.getId() == R.id.cv_row_videoList) {


                if (isFloatingServiceRunning(this)) {
                    stopService(new Intent(this, HDMXPlayerFloatingService.class));
                }
                exitActionMode();

                Intent intent = new Intent(this, HDMXPlayerPlayer.class);
                // The list passed on still contains header and separator rows, which the player
                // drops, so the position passed counts only the videos.
                intent.putExtra("video_list_private", videoList);
                intent.putExtra("video_position_private", findOriginalIndex(position));
                intent.putExtra("FROM", "private_list");
                startActivity(intent);
            } else if (view.getId() == R.id.img_row_more_videoList) {

                // The tapped position goes into the sheet's bundle; onOptionSelected later uses
                // the position it receives to index videoList.
                Bundle bundle = new Bundle();
                VideoBottomSheet mainBottomSheet = new VideoBottomSheet();
                bundle.putString("FROM", "private");
                bundle.putString("name", videoList.get(position).getName());
                bundle.putInt("click_position", position);
                mainBottomSheet.setArguments(bundle);
                mainBottomSheet.show(getSupportFragmentManager(), "bottom_view_video_list");

            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }


    /**
     * Only switches to action mode; the pressed row is not added to the selection.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        enterActionMode();
    }

    @Override
    public void onOptionSelected(String option, int position) {
        switch (option) {
            case "delete_private":
                showDeleteDialog(true, position);
                break;
            case "properties_private":
                // A one-row view of videoList lets the shared properties dialog show the
                // single-video layout.
                showProperties(videoList.subList(position, position + 1));
                break;
            case "unlock_private":
                // Set before the dialog so unlockSingle takes the single-row path on OK.
                unlockFromSheet = true;
                showUnlockDialog(position);
                break;
        }
    }

    /**
     * Posts the update 1 s later on the looper of the calling thread. The list reference is kept,
     * not copied, so the adapter sees the list as it stands when the task runs.
     */
    public void refreshAdapter(final ArrayList<VideoItem> items) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("zzz", "run: " + items);
                adapter.updateItems(items);
            }
        }, 1000);


    }

    /**
     * Compares the first grant's URI string with the one saved by persistUriPermission; it reads
     * index 0, so the caller must make sure the list is not empty.
     */
    public boolean hasPersistedUri(List<UriPermission> uriList) {
        return uriList.get(0).getUri().toString().equals(prefs.getValidPath());
    }

    /**
     * Returns the third "/" segment of the canonical parent, which resolves symbolic links first.
     * For "/storage/VOL/Movies/a.mp4" the parent splits into "", "storage", "VOL", "Movies",
     * giving "VOL". The result is also stored in volumeName.
     */
    public String extractVolumeName(String path) {

        try {
            File file = new File(path);
            String canonicalParent = file.getCanonicalFile().getParent();
            String[] pathArray = canonicalParent.split(Pattern.quote(("/")));
            volumeName = pathArray[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return volumeName;
    }

    /**
     * v must be the row's CheckBox; pos indexes videoList, header and separator rows included.
     */
    public void onItemChecked(View v, int pos) {//Add or remove the item from the selection

        if (((CheckBox) v).isChecked()) {
            selectedVideos.add(videoList.get(pos));
            selectedCount++;
        } else {
            selectedVideos.remove(videoList.get(pos));
            selectedCount--;
        }
        updateSelectedCount(selectedCount);
    }

    /**
     * Maps an adapter position, which counts header and separator rows, to an index among the
     * videos of videoList by matching paths case-insensitively. It returns 0 when the position is
     * out of range or the path is not found. The first video is therefore the fallback.
     */
    public int findOriginalIndex(int pos) {
        String pathVal = "";
        if (videoList != null && !videoList.isEmpty() && pos < videoList.size()) {
            pathVal = videoList.get(pos).getPath();
        }
        if (videoList == null) {
            return 0;
        }
        // With rows [v0, header, v1, v2] and pos 3, pathVal is v2's path; v0 and v1 count 0 and 1,
        // the header is skipped, and the match returns 2.
        int index = 0;
        for (int i = 0; i < videoList.size(); i++) {
            try {
                if (videoList.get(i).getViewType() == 2 || videoList.get(i).getViewType() == 3) {
                    continue;
                }
                // An out-of-range position leaves pathVal as "", in which case nothing matches and
                // the fallback is 0.
                if (pathVal.equalsIgnoreCase(videoList.get(i).getPath())) {
                    return index;
                }
                index++;
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                break; // Exit the loop if an exception occurs
            }
        }

        return 0;
    }

    public void updateSelectedCount(int count) {
        if (count == 0) {
            selectedCountText.setText(R.string.zero_item);
        } else {
            // A count of 3 shows "3  items selected"; MessageFormat groups large counts in the
            // default locale.
            selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 99 that carries data is handled.
        if (resultCode == RESULT_OK && requestCode == 99 && data != null) {
            try {
                Uri treeUri = data.getData();
                if (treeUri == null) return;

                // A tree outside the SD card is refused and the picker reopens; the awaiting flags
                // stay set, so the pending work resumes after a valid pick.
                if (!storageHelper.isSdCardUri(treeUri)) {
                    AppUtils.showSnackbar(this, recyclerView, "Please select SDCARD");
                    openFolderPicker();
                    return;
                }

                // The grant is saved before the pending work resumes, so later operations can find
                // it without the picker.
                persistUriPermission(data);
                handlePermissionResult(treeUri);       // continues pending work
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs in onCreate before any unlock can start, so storageName is set, or left null, by the
     * time unlockList and splitAndUnlock compare against it.
     */
    public void loadStorageRoot() {
        try {
            if (AppUtils.isSdCardAvailable(this)) {
                String[] volumeDirs = HDMXPlayerMainActivity.getStorageRoots(this);
                // Only set when an SD card is present. Otherwise storageName stays null, every
                // equalsIgnoreCase(storageName) check is false, and all unlocks take the direct
                // File.renameTo path. The third "/" segment of the last (removable) root is used:
                // "/storage/VOL/..." splits into "", "storage", "VOL", so index 2 is "VOL".
                storageName = volumeDirs[volumeDirs.length - 1].split(Pattern.quote(("/")))[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }

    }

    /**
     * Generic toast used by most catch blocks in this class.
     */
    public void showError() {
        AppUtils.showToast(this, "Some error occurs ");
    }

}
