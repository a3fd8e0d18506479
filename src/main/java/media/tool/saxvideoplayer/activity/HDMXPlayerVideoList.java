/*
 * Shows the videos of one folder in a list or a three-column grid. The user can play, share,
 * rename, delete, inspect or lock them, where locking hides a file by renaming it with a leading
 * dot. onCreate runs a fixed chain: bind views, create the lists, read the SD card volume id, read
 * the intent, scan the folder into folderVideos, turn those into VideoItem rows in videoList, then
 * build the adapter. Files on the SD card volume are changed through a DocumentFile tree uri that
 * the user grants in the system picker (request code 99), and the pending* flags and fields carry
 * the requested action across that round trip. Other files use plain File renames and deletes,
 * each followed by a media scan, while selectedVideos, selectedCount and inSelectionMode hold the
 * selection that delete, lock, share and properties act on.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.classes.HDMXPlayerFloatingService;
import media.tool.saxvideoplayer.classes.VideoScanner;
import media.tool.saxvideoplayer.util.AppUtils;
import media.tool.saxvideoplayer.util.SdCardHelper;
import adapters.VideoListAdapter;
import database.LockedFolderStore;
import models.VideoItem;
import app.dialogs.VideoBottomSheet;
import listeners.ItemActionListener;
import models.AdItem;
import models.FolderItem;

/**
 * The activity is the adapter's item listener, the bottom sheet's option listener and the popup
 * menu's click handler, so row taps, checkbox changes, sheet choices and menu picks all come back
 * to methods of this class.
 */
@SuppressLint("WrongConstant")
public class HDMXPlayerVideoList extends AppCompatActivity implements
        ItemActionListener,
        VideoBottomSheet.VideoBottomSheetListener,
        PopupMenu.OnMenuItemClickListener
{
    private RecyclerView recyclerView;
    private VideoListAdapter videoAdapter;
    /**
     * Rows handed to the adapter and to the player. loadVideos clears and refills it in place, and
     * every position received from the adapter or the bottom sheet is an index into it.
     */
    private ArrayList<VideoItem> videoList;
    private AppUtils mediaScanner;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set by the bottom sheet's hide option so that lockSelected locks only the tapped row. The
     * toolbar hide button clears it so that the whole selection is locked instead.
     */
    private boolean hideRequested;

    private ImageView
            viewToggleButton,
            backButton,
            moreButton,
            closeActionButton,
            deleteButton,
            actionMoreButton,
            hideButton;

    // Selection state
    private ArrayList<VideoItem> selectedVideos;
    public boolean inSelectionMode = false;
    /**
     * Kept in step with selectedVideos by onItemChecked and reset to 0 by exitSelectionMode. Its
     * only use is the text of the selected-count label.
     */
    private int selectedCount = 0;

    private RelativeLayout toolbarLayout, actionModeLayout;
    /**
     * Store of locked entries. loadVideos recreates it on each call and copies the stored duration
     * and type onto rows whose path it holds.
     */
    private LockedFolderStore historyStore;
    private AppPreferences prefs;

    private Toolbar toolbar;
    private TextView
            selectedCountText,
            toolbarTitle;
    private ProgressBar progressBar;
    private boolean skipResume;
    /**
     * Reused buffer that collectSelectedPaths clears and refills on each call.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Paths read from the locked-folder store; loadVideos tests each folder entry against them.
     */
    private ArrayList<String> lockedPaths;
    /**
     * Entries of folderList whose folder name equals folderTitle and whose file still exists on
     * disk.
     */
    private ArrayList<FolderItem> folderVideos;
    /**
     * Full result of the last video scan, across all folders.
     */
    private ArrayList<FolderItem> folderList;

    private String folderTitle;

    /**
     * The dialogs are kept in fields so that their own button handlers can dismiss them.
     */
    private AlertDialog propertiesDialog, multiDialog, lockDialog;
    /**
     * One inflated properties view, shared by the single and the multiple properties dialogs.
     */
    private View propertiesView;
    private TextView
            nameValue,
            locationValue,
            dateValue,
            sizeValue,
            propTitle,
            fileTypeText,
            multiTitle,
            multiSizeValue,
            multiCountValue;
    private LinearLayout multiLayout, singleLayout;
    /**
     * Path most recently passed to requestDeletePermission, used when a matching grant already
     * exists.
     */
    private String pendingPath;
    /**
     * Paths whose direct delete failed and that wait for the tree picker. handlePermissionResult
     * deletes each of them through the granted uri.
     */
    private final ArrayList<String> pendingDeletePaths = new ArrayList<>();
    private SdCardHelper sdCardHelper;
    /**
     * At most one of these three flags is acted on when the picker returns, in the order delete,
     * lock, rename. The cancel button of the SD card hint clears all three.
     */
    private boolean pendingDelete;
    private boolean pendingLock;
    private boolean pendingRename;
    private ArrayList<VideoItem> lockedVideos;
    /**
     * Videos waiting for a tree grant before they are locked. lockFiles clears it at the start of
     * each lock and also passes it to refreshAdapterDelayed.
     */
    private ArrayList<VideoItem> pendingVideos;
    /**
     * hiddenPath holds the dot-prefixed path of the file last hidden by hideFile or lockVideo.
     * storageId holds the last result of getStorageId.
     */
    private String hiddenPath, parentPath, storageId;
    /**
     * New file of the latest rename; the media scan after a successful rename reads its path.
     */
    private File renameTarget;
    private String pendingOldPath;
    private String pendingNewName;
    /**
     * Third path segment of the removable storage root, compared with getStorageId results. It
     * stays null when no SD card is available.
     */
    private String sdCardVolume;
    /**
     * 0 for list and 1 for grid. It is read from prefs at start and saved back on every toggle.
     */
    private int viewMode;

    /**
     * Every row built by loadVideos is appended here through addToAllVideos.
     */
    private ArrayList<VideoItem> allVideos;
    /**
     * Ad entries from the launching intent, passed to each new adapter.
     */
    private ArrayList<AdItem> adItems;

    /**
     * True only when at least one persisted uri grant exists and the first grant equals the tree
     * uri saved in prefs. The size check comes first because hasMatchingPermission reads element
     * 0.
     */
    private boolean hasSdCardPermission()
    {
        List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();

        return perms.size() > 0 && hasMatchingPermission(perms);
    }

    /**
     * Wires the toolbar and action-mode buttons. It must run after bindViews, since it
     * dereferences the button fields at once.
     */
    private void setClickListeners()
    {
        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Going from grid to list turns status 4 rows back to 1 before the linear layout
                // is set. The choice is saved so the next launch opens in the same mode.
                if (viewMode == 1) {
                    clearGridFlags();
                    viewMode = 0;
                    prefs.setGridView(0);
                    viewToggleButton.setImageResource(R.drawable.ic_view_list);
                    linearLayoutManager = new LinearLayoutManager(HDMXPlayerVideoList.this);
                    recyclerView.setLayoutManager(linearLayoutManager);

                } else {
                    // Going to grid turns each status 1 row into status 4 before a vertical
                    // three-span grid is attached.
                    setGridFlags();
                    viewMode = 1;
                    prefs.setGridView(1);
                    viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                    GridLayoutManager layoutManager = new GridLayoutManager(HDMXPlayerVideoList.this, 3);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // With three spans, ordinary cells fill a row three at a time, and a
                            // full-width item forces a row break before and after it.
                            int viewType = videoAdapter.getItemViewType(position);
                            // view types 2 and 3 take the full row
                            return viewType != 2 && viewType != 3 ? 1 : 3;
                        }
                    });
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }
                // All rows rebind so they pick up the changed status values and the new layout.
                videoAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        closeActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectionMode();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag makes lockSelected take its else branch and lock every
                // selected video. The position passed here is then ignored.
                hideRequested = false;
                confirmLock(0);
            }
        });
    }

    /**
     * Clears the selection and restores the normal toolbar. Delete, lock, both cancel buttons and
     * a row tap all call it, so each of them ends selection mode.
     */
    private void exitSelectionMode()
    {
        selectedVideos.clear();
        selectedCount = 0;
        updateSelectedText(selectedCount);
        inSelectionMode = false;
        toolbarLayout.setVisibility(View.VISIBLE);
        actionModeLayout.setVisibility(View.GONE);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds videoList from folderVideos. With an empty locked store, every entry becomes a row
     * titled by its path. Otherwise an entry whose path the store holds copies duration and type
     * from the stored video, and the rest get zero duration, type and size. Every row ends with
     * status 1, so grid mode needs setGridFlags afterwards, which setupRecyclerView runs.
     */
    private void loadVideos() {
        videoList.clear();

        historyStore = new LockedFolderStore(this);

        /*first convert the LockedVideo store into path*/
        for (int i = 0; i < historyStore.getVideos().size(); i++) {
            lockedPaths.add(historyStore.getVideos().get(i).getPath());
        }
        /*now check the path is present in historyStore*/
        if (lockedPaths.isEmpty())
        {
            for (int i = 0; i < folderVideos.size(); i++)
            {
                VideoItem item = new VideoItem();
                item.setTitle(folderVideos.get(i).getPath());
                item.setFolder(folderVideos.get(i).getFolderName());
                item.setPath(folderVideos.get(i).getPath());
                item.setStatus(1);
                videoList.add(item);
            }
        } else {
            for (int j = 0; j < folderVideos.size(); j++) {
                VideoItem item;
                if (lockedPaths.contains(folderVideos.get(j).getPath()))
                {
                    // Linear search of the store by exact path; with duplicate paths, the first
                    // stored entry wins.
                    VideoItem stored = null;
                    for (VideoItem video : historyStore.getVideos()) {
                        if (video.getPath() != null && video.getPath().equals(folderVideos.get(j).getPath())) {
                            stored = video;
                            break;
                        }
                    }
                    // no stored entry with this path: the video is left out
                    if (stored == null) {
                        continue;
                    }
                    item = new VideoItem();
                    item.setTitle(stored.getTitle());
                    item.setTitle(stored.getPath());
                    item.setPath(stored.getPath());
                    item.setDuration(stored.getDuration());
                    item.setType(stored.getType());
                    item.setFolder(folderVideos.get(j).getFolderName());
                } else {
                    item = new VideoItem();
                    item.setTitle(folderVideos.get(j).getPath());
                    item.setDuration(0L);
                    item.setType(0);
                    item.setPath(folderVideos.get(j).getPath());
                    item.setFolder(folderVideos.get(j).getFolderName());
                    item.setSize(0);
                }
                item.setStatus(1);
                videoList.add(item);
            }
        }
        addToAllVideos(videoList);
    }

    /**
     * Deletes each selected file in turn, and deleteVideoFile chooses per path between a direct
     * delete and the tree-uri route. Selection mode ends afterwards in both branches, the empty
     * one included.
     */
    private void deleteSelected() {
        if (selectedVideos.isEmpty()) {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else
        {
            for (int x = 0; x < selectedVideos.size(); x++) {
                deleteVideoFile(selectedVideos.get(x).getPath());
            }
        }
        exitSelectionMode();
    }

    private void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    /**
     * Acts only when extras exist and FROM is main_page. mName selects the folder to scan, and
     * ad_data replaces adItems. Otherwise folderTitle and adItems stay null and folderVideos stays
     * empty, so the list shows no videos.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null && getIntent().getStringExtra("FROM").equalsIgnoreCase("main_page")) {
            adItems = new ArrayList<>();
            folderTitle = getIntent().getStringExtra("mName");
            adItems = getIntent().getParcelableArrayListExtra("ad_data");

            toolbarTitle.setText(folderTitle);
            loadFolderVideos();
        }
    }

    /**
     * One selected video shows name, location, date and size. Two or more show the count and the
     * summed byte length, formatted once by Formatter; for example, files of 1,000,000 and 500,000
     * bytes give a formatted total of 1,500,000 bytes. For the single case, the name comes from
     * getPath and the other values from getFilePath.
     */
    private void showProperties() {
        try {
            if (selectedVideos == null || selectedVideos.isEmpty()) {
                AppUtils.showSnackbar(this, recyclerView, "No Video Selected");
                return;
            }
            if (selectedVideos.size() < 2) {
                String name = new File(selectedVideos.get(0).getPath()).getName();
                String size = formatFileSize(selectedVideos.get(0).getFilePath());
                String location = toAbsolutePath(selectedVideos.get(0).getFilePath());
                String date = formatDate(selectedVideos.get(0).getFilePath());
                showSingleDialog(new String[]{name, location, date, size});
            } else {
                long totalSize = 0;
                for (int i = 0; i < selectedVideos.size(); i++) {
                    totalSize += new File(selectedVideos.get(i).getFilePath()).length();
                }
                String[] multi = new String[]{String.valueOf(selectedVideos.size()),
                        String.valueOf(Formatter.formatFileSize(this, totalSize))
                };
                showMultiDialog(multi);
            }
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Refills the shared selectedPaths buffer with each selected video's file path. It returns the
     * same list object on every call, and the list is empty rather than null when nothing is
     * selected.
     */
    private ArrayList<String> collectSelectedPaths() {
        selectedPaths.clear();
        if (selectedVideos != null && !selectedVideos.isEmpty()) {
            for (int i = 0; i < selectedVideos.size(); i++) {
                selectedPaths.add(selectedVideos.get(i).getFilePath());
            }
        }
        return selectedPaths;
    }

    private void addToAllVideos(ArrayList<VideoItem> videoList)
    {
        allVideos.addAll(videoList);
    }

    /**
     * Rescans every video into folderList and keeps the entries whose folder name equals
     * folderTitle, ignoring case, then drops those whose file no longer exists. Both lists are
     * cleared first, so the repeated calls after a lock or rename do not stack entries.
     */
    private void loadFolderVideos()
    {
        folderList.clear();
        folderVideos.clear();

        new VideoScanner().scanVideos(this, folderList);

        if (folderList != null && !folderList.isEmpty()) {
            // folderTitle must already be set by readIntentExtras at this point.
            if (!folderTitle.isEmpty()) {
                for (int i = 0; i < folderList.size(); i++) {
                    if (folderTitle.equalsIgnoreCase(folderList.get(i).getFolderName())) {
                        folderVideos.add(folderList.get(i));
                    }
                }
                for (int i = 0; i < folderVideos.size(); i++) {
                    if (!(new File(folderVideos.get(i).getPath()).exists())) {
                        // Removing an entry shifts the later ones down by one, so i steps back to
                        // test the entry that moved into slot i.
                        folderVideos.remove(i);
                        i--;
                    }
                }
            }
        }
    }
    /**
     * Creates the lists and helpers and reads the saved view mode. It must run before
     * readIntentExtras and loadVideos, which fill these lists, and before any permission check,
     * which reads prefs.
     */
    private void initLists() {
        prefs = new AppPreferences(this);
        selectedPaths = new ArrayList<>();
        lockedPaths = new ArrayList<>();
        videoList = new ArrayList<>();
        folderVideos = new ArrayList<>();
        folderList = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        mediaScanner = new AppUtils();
        lockedVideos = new ArrayList<>();
        sdCardHelper = new SdCardHelper();
        pendingVideos = new ArrayList<>();
        viewMode =  prefs.getGridView();
        allVideos = new ArrayList<>();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_videoList);
        setSupportActionBar(toolbar);
    }

    /**
     * Also binds the views of the properties dialog layout, so both property dialogs can be filled
     * later without another inflate.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.rv_videoList);
        viewToggleButton = findViewById(R.id.img_toolbar);
        toolbarTitle = findViewById(R.id.tv_toolbar);
        moreButton = findViewById(R.id.img_toolbarList_more);
        toolbarLayout = findViewById(R.id.rl_toolBarVideoList);
        actionModeLayout = findViewById(R.id.rl_toolBarVideoList_actionMode);
        closeActionButton = findViewById(R.id.img_toolBarVideoList_actionClose);
        deleteButton = findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton = findViewById(R.id.img_tbVideoList_actionMore);
        backButton = findViewById(R.id.img_tbList_back);
        selectedCountText = findViewById(R.id.tv_tbSelected);
        hideButton = findViewById(R.id.img_tbVideoList_hideMultiple);
        progressBar = findViewById(R.id.pb_videoList);
        bindPropertiesViews();
    }

    private void onToolbarMoreClick()
    {}

    /**
     * Builds a fresh adapter over videoList on every call. The boolean argument is true in list
     * mode and false in grid mode. The call is repeated after each lock and rename, so the rebuilt
     * rows get a new adapter with this activity as listener.
     */
    private void setupRecyclerView() {
        if (viewMode == 1) {

            setGridFlags();
            videoAdapter = new VideoListAdapter(videoList, this, false, adItems);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = videoAdapter.getItemViewType(position);
                    // view types 2 and 3 take the full row
                    return viewType != 2 && viewType != 3 ? 1 : 3;
                }
            });

            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        } else if ((viewMode == 0)) {
            videoAdapter = new VideoListAdapter(videoList, this, true, adItems);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // Keeping as many off-screen views as there are rows means each row's view, once created,
        // is kept rather than rebound, at a memory cost that grows with the folder size.
        recyclerView.setItemViewCacheSize(videoList.size());
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnItemActionListener(this);
    }
    private AlertDialog sdCardDialog;

    private void showSdCardHint()
    {
            /*  sdcard permission hint*/
        showSdCardDialog();
    }

    /**
     * Opens the system folder picker. The result returns to onActivityResult under request code
     * 99, the only code handled there.
     */
    private void openDocumentTree()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 99);
    }

    /**
     * Shares every selected file in one send-multiple intent; any failure ends in the error toast.
     */
    private void shareSelected()
    {
        try {
            ArrayList<String> shareArray = collectSelectedPaths();
            if (shareArray != null)
                shareFiles(shareArray);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Swaps in the action-mode toolbar and rebinds all rows. It does not clear an earlier
     * selection or select the pressed row.
     */
    private void enterSelectionMode()
    {
        try {
            inSelectionMode = true;
            toolbarLayout.setVisibility(View.GONE);
            actionModeLayout.setVisibility(View.VISIBLE);
            videoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Both buttons end selection mode: delete does so through deleteSelected, and cancel does so
     * directly.
     */
    private void confirmDelete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSelected();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitSelectionMode();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * The dialog is kept in sdCardDialog so its buttons can dismiss it and requestDeletePermission
     * can tell whether one is already showing. Yes launches the picker. Cancel drops all three
     * pending flags, so no action resumes after a later grant.
     */
    private void showSdCardDialog()
    {
        View popupView = getLayoutInflater().inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder sdCardBuilder = new AlertDialog.Builder(this);
        TextView btnYes = popupView.findViewById(R.id.tv_sdcard_hint_yes);
        TextView btnCancel = popupView.findViewById(R.id.tv_sdcard_hint_cancel);
        sdCardBuilder.setView(popupView);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openDocumentTree();
                sdCardDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                pendingDelete = pendingLock = pendingRename = false;
                sdCardDialog.dismiss();
                Toast.makeText(HDMXPlayerVideoList.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        sdCardDialog = sdCardBuilder.create();
        sdCardDialog.show();
    }

    private File buildTargetFile(DocumentFile doc, String oldPath, String newName) {
        // This builds the same name as renameFileOnDisk. The tree rename only needs the file name,
        // but renameTarget is stored so renameDocument can scan the full new path.
        String extension = oldPath.split("\\.")[oldPath.split("\\.").length - 1];
        String newFileName = newName + "." + extension;
        String dir = new File(oldPath).getParent();
        renameTarget = new File(dir, newFileName);
        return renameTarget;
    }

    /**
     * The text field starts with the row's display name. OK hands the typed text and the same
     * position to renameItem, and cancel only shows a toast.
     */
    private void showRenameDialog(final int position, final  String name)
    {
        try {
            AlertDialog.Builder renameBuilder = new AlertDialog.Builder(this);
            final EditText editText = new EditText(this);
            editText.setText(name);
            renameBuilder.setView(editText);
            renameBuilder.setTitle("Rename to");
            renameBuilder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    renameItem(editText.getText().toString(), position);
                }
            });
            renameBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(HDMXPlayerVideoList.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog renameDialog = renameBuilder.create();
            renameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    private void handlePermissionResult(Uri uri) {
        // Exactly one pending action is resumed after the tree picker returns, checked in this
        // order. Each flag is cleared before its action runs, so a later grant does not repeat it.
        if (pendingDelete) {
            pendingDelete = false;
            for (String path : pendingDeletePaths)
                deleteWithUri(this, uri, path);
        } else if (pendingLock) {
            pendingLock = false;
            // A copy is passed because lockSdCardVideos appends to pendingVideos while it walks
            // its argument.
            lockSdCardVideos(new ArrayList<>(pendingVideos), uri);
        } else if (pendingRename) {
            pendingRename = false;
            // Rename reads the tree uri back from prefs rather than using the argument.
            // takeUriPermission saved this same uri just before, so both refer to one grant.
            Uri savedUri = Uri.parse(prefs.getValidPath());
            renameViaUri(savedUri, pendingOldPath, pendingNewName);
        }
    }

    /**
     * Walks the tree from its root through the path segments from index 3 on. For example,
     * "/storage/ABCD-1234/Movies/a.mp4" splits into "", "storage", "ABCD-1234", "Movies" and
     * "a.mp4", so the walk looks up "Movies" and then "a.mp4". It matches only when the granted
     * tree is the volume root, and any missing step leaves null, in which case nothing is renamed.
     */
    private void renameViaUri(Uri treeUri, String oldPath, String newName) {
        DocumentFile root = DocumentFile.fromTreeUri(this, treeUri);
        String actualPath = new File(oldPath).getPath();
        String[] segments = actualPath.split("\\/");
        DocumentFile document = root;
        for (int index = 3; index < segments.length; index++) {
            if (document != null) {
                document = document.findFile(segments[index]);
            }
        }
        if (document != null) {
            renameDocument(document, oldPath, newName);
        }
    }

    /**
     * Picks the menu by the anchor's id, so the toolbar and action-mode overflow buttons share
     * this method. Both menus report back to onMenuItemClick.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(HDMXPlayerVideoList.this, R.style.PopupMenu), view);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        if (view.getId() == R.id.img_toolbarList_more) {
            inflater.inflate(R.menu.hdmxplayermenu_list, popup.getMenu());
        } else if (view.getId() == R.id.img_tbVideoList_actionMore) {
            inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Binds one loaded native ad to the inflated ad layout: registers each asset view, fills the
     * text views, hides optional assets that are absent, and finally hands the ad to the view
     * after every view is set. A missing icon uses GONE, which collapses its space, while missing
     * price, store, stars and advertiser use INVISIBLE, which keeps theirs.
     */
    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        VideoController vc = unifiedNativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                super.a();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Video ads go into the MediaView, others show their first image
        if (vc.a()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // In the image branch, the first element of the ad's image list is cast to an image
            // and shown in the main image view.
            NativeAd.Image image = (NativeAd.Image) unifiedNativeAd.f().get(0);

            mainImageView.setImageDrawable(image.getDrawable());
        }

        // Each asset view must be registered here before the getters below read it back, since the
        // getters return exactly these views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.d());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.b());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.c());

        // Optional assets are hidden when missing
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.g() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.g());
        }

        if (unifiedNativeAd.i() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.i());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.a() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.a());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Renames an SD card document to its name with a leading dot in the same folder, for example
     * "clip.mp4" to ".clip.mp4". Then it records a VideoItem with the hidden path and the given
     * duration in the private list in prefs, and rebuilds the folder rows and the adapter. When
     * the rename fails, nothing else happens.
     */
    private void lockVideo(File oldfile, DocumentFile doc, String filePath, int duration) {
        String dir = oldfile.getParent();
        String fileName = "." + oldfile.getName();
        File hiddenFile = new File(dir, fileName);
        hiddenPath = hiddenFile.getPath();
        // Only the last segment is passed, since DocumentFile.renameTo takes a display name, not a
        // path.
        String target = hiddenPath.substring(hiddenPath.lastIndexOf("/") + 1);
        if (doc.renameTo(target)) {

            // The old path is scanned so the media index learns that the visible file is gone.
            mediaScanner.scanFile(filePath, this);
            VideoItem videoItem = new VideoItem();
            videoItem.setDuration((long) duration);
            videoItem.setPath(hiddenPath);
            videoItem.setTitle(new File(hiddenPath).getName());
            // The private list is read from prefs, extended by one entry and written back, so each
            // lock adds to what was stored before.
            lockedVideos.clear();
            lockedVideos = prefs.getPrivateVideoList();
            lockedVideos.add(videoItem);
            prefs.setPrivateVideoList(lockedVideos);
            loadFolderVideos();
            loadVideos();

            setupRecyclerView();
            videoAdapter.notifyDataSetChanged();
            AppUtils.showSnackbar(this, selectedCountText, "Video is locked");
        }
    }

    /**
     * Routes by storage id. A file on the SD card volume goes through the tree uri; any other
     * file, or any file when no SD card is present, uses File.renameTo.
     */
    private void renameVideo(String path, String destination) {
        if ((getStorageId(path).equalsIgnoreCase(sdCardVolume))) {
            requestRename(path, destination);
        } else {
            renameWithFile(path, destination);
        }
    }

    /**
     * Resolves each video to a document under the tree uri, using the same segment walk as
     * renameViaUri, and hides each one that is found with lockVideo. A new DocumentFile root is
     * built for each video.
     */
    private void lockSdCardVideos(ArrayList<VideoItem> videos, Uri treeUri) {
        for (int i = 0; i < videos.size(); i++) {
            DocumentFile sdDirectory = DocumentFile.fromTreeUri(this, treeUri);

            File file = new File(videos.get(i).getFilePath());
            // The long duration becomes an int by parsing its decimal text.
            int dur = Integer.parseInt(String.valueOf(videos.get(i).getDuration()));

            String actualPath = file.getPath();
            String[] segments = actualPath.split("\\/");
            DocumentFile sdFile = sdDirectory;
            for (int index = 3; index < segments.length; index++) {
                if (sdFile != null) {
                    sdFile = sdFile.findFile(segments[index]);
                }
            }

            if (sdFile != null) {
                pendingVideos.addAll(videos);
                lockVideo(new File(videos.get(i).getFilePath()), sdFile, videos.get(i).getFilePath(), dur);
            }
        }
    }

    /**
     * details must be ordered name, location, date and size, as built by showProperties and
     * getPropertiesArray. The name fills both the title and the name value.
     */
    private void showSingleProperties(String[] details) {
        singleLayout.setVisibility(View.VISIBLE);
        multiLayout.setVisibility(View.GONE);
        fileTypeText.setText(R.string.file_type_prop);
        propTitle.setText(details[0]);
        nameValue.setText(details[0]);
        locationValue.setText(details[1]);
        dateValue.setText(details[2]);
        sizeValue.setText(details[3]);
    }

    /**
     * Looks for the floating player service among the running services by its class name.
     */
    private boolean isFloatingServiceRunning(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames the resolved document to the new name plus the old extension. On success, it scans
     * the new path and schedules the delayed reload; on failure, nothing changes and no message is
     * shown.
     */
    private void renameDocument(DocumentFile oldDoc, String oldPath, String newName) {
        File renamedFile = buildTargetFile(oldDoc, oldPath, newName);
        String renamedName = renamedFile.getName();
        if (oldDoc.renameTo(renamedName)) {

            mediaScanner.scanFile(renameTarget.getAbsolutePath(), this);
            progressBar.setVisibility(View.VISIBLE);
            reloadAfterRename();
        }

    }

    /**
     * Ignores a blank name and a name equal to the row's path, ignoring case. Otherwise it renames
     * the file at the row's getFilePath. An exception such as an out-of-range position ends in a
     * toast.
     */
    private void renameItem(String newName, int position)
    {
        try {
            String absolutePath = videoList.get(position).getFilePath();
            String path = videoList.get(position).getPath();

            if (newName.trim().length() == 0 || newName.equalsIgnoreCase(path))
                return;
            renameVideo(absolutePath, newName);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some error occurs");
        }
    }

    /**
     * The request is stored first, so it survives the picker round trip when no matching grant
     * exists and handlePermissionResult can finish it.
     */
    private void requestRename(String oldPath, String newName) {
        pendingOldPath = oldPath;
        pendingNewName = newName;

        if (hasSdCardPermission()) {
            Uri savedUri = Uri.parse(prefs.getValidPath());
            renameViaUri(savedUri, oldPath, newName);
        } else {
            pendingRename = true;
            showSdCardHint();
        }
    }


    /**
     * data must be ordered count, then formatted total size.
     */
    private void showMultiProperties(String[] data) {
        singleLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        multiTitle.setText(R.string.prop_multi_dialog);
        multiCountValue.setText(data[0]);
        multiSizeValue.setText(data[1]);
    }

    /**
     * Saves the tree uri text in prefs, which hasMatchingPermission later compares with the first
     * persisted grant. It then persists read and write access so the grant outlasts this process.
     */
    private void takeUriPermission(Intent data)
    {
        Uri treeUri = data.getData();

        prefs.setValidPath(treeUri.toString());

        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
    }

    /**
     * On success, it scans the new path and shows the progress bar until the delayed reload hides
     * it. Any failed rename gives a snackbar.
     */
    private void renameWithFile(String path, String videoName) {
        if (renameFileOnDisk(path, videoName)) {
            mediaScanner.scanFile(renameTarget.getAbsolutePath(), this);
            progressBar.setVisibility(View.VISIBLE);
            reloadAfterRename();
        } else {
            AppUtils.showSnackbar(this, recyclerView, "Some error occurs");
        }
    }

    private void lockVideos(ArrayList<VideoItem> videos)
    {
        List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();
        // With no persisted grant, locking waits for the picker through the pendingLock
        // flag, with the batch kept in pendingVideos. A grant that does not match the saved uri
        // does nothing.
        if (perms.size() <= 0) {
            pendingVideos.addAll(videos);
            pendingLock = true;
            showSdCardDialog();
        } else if (hasMatchingPermission(perms)) {
            lockSdCardVideos(videos, perms.get(0).getUri());
        }
    }

    /**
     * Fills the shared properties view and shows it in a new dialog. Any exception ends in the
     * error toast.
     */
    private void showSingleDialog(String[] details)
    {
        try {
            showSingleProperties(details);
            AlertDialog.Builder propertiesBuilder = new AlertDialog.Builder(this);
            if (propertiesView.getParent() != null) {
                ((ViewGroup) propertiesView.getParent()).removeView(propertiesView);
            }
            propertiesBuilder.setView(propertiesView);
            propertiesBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    propertiesDialog.dismiss();
                }
            });
            propertiesDialog = propertiesBuilder.create();
            propertiesDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Missing paths and directories are skipped silently. A failed File.delete falls back to
     * requestDeletePermission, which handles SD card files through the tree uri. On success, the
     * adapter is given the whole current selection, not only this path.
     */
    private void deleteVideoFile(String path) {
        try {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                if (file.delete()) {
                    mediaScanner.scanFile(path, this);
                    videoAdapter.updateItems(selectedVideos);
                } else {
                    requestDeletePermission(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the route from the first video's parent folder alone, so a batch is treated as all
     * on the SD card or all on other storage. Each non-SD video is hidden with hideFile. On
     * success, its hidden path is added to the private list in prefs and the adapter refresh is
     * scheduled one second later.
     */
    private void lockFiles(ArrayList<VideoItem> videos)
    {
        pendingVideos.clear();
        if (videos != null && !videos.isEmpty()) {
            parentPath = String.valueOf(new File(videos.get(0).getFilePath()).getParentFile());
            if (getStorageId(parentPath).equalsIgnoreCase(sdCardVolume)) {
                lockVideos(videos);
                return;
            } else {
                for (int i = 0; i < videos.size(); i++)
                {
                    if (hideFile(new File(videos.get(i).getFilePath())))
                    {
                        pendingVideos.addAll(videos);
                        mediaScanner.scanFile(videos.get(i).getFilePath(), this);
                        VideoItem videoItem = new VideoItem();
                        videoItem.setDuration(Long.parseLong(videos.get(i).getFormattedDuration()));
                        videoItem.setPath(hiddenPath);
                        videoItem.setTitle(new File(hiddenPath).getName());
                        lockedVideos.clear();
                        lockedVideos = prefs.getPrivateVideoList();
                        lockedVideos.add(videoItem);
                        prefs.setPrivateVideoList(lockedVideos);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshAdapterDelayed(pendingVideos);
                        AppUtils.showSnackbar(this, recyclerView, "Videos is Locked, watch in at private folder");
                    }
                }
            }
        }
    }

    /**
     * Same flow as showSingleDialog, but it uses the multiple-selection section of the shared view
     * and keeps the dialog in multiDialog.
     */
    private void showMultiDialog(String[] details)
    {
        showMultiProperties(details);
        AlertDialog.Builder propertiesBuilder = new AlertDialog.Builder(this);
        if (propertiesView.getParent() != null) {
            ((ViewGroup)propertiesView.getParent()).removeView(propertiesView);
        }
        propertiesBuilder.setView(propertiesView);
        propertiesBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                multiDialog.dismiss();
            }
        });
        multiDialog = propertiesBuilder.create();
        multiDialog.show();

    }

    private boolean renameFileOnDisk(String oldPath, String newfileName)
    {
        // The extension is the text after the last ".", and the new name keeps it. For example,
        // old "/x/clip.mp4" with new "holiday" gives "/x/holiday.mp4". renameTarget is set only when
        // the source exists, and the media scanner later reads it.
        String extension = oldPath.split("\\.")[oldPath.split("\\.").length - 1];
        String newFileName = newfileName + "." + extension;
        File file = new File(oldPath);
        if (file.exists()) {
            renameTarget = new File(file.getParent(), newFileName);
        }
        return file.renameTo(renameTarget);
    }


    private void requestDeletePermission(String path) {
        pendingPath = path;

        List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();

        // With no persisted grant, the path is kept in pendingDeletePaths and the picker flow
        // finishes the delete in handlePermissionResult. The files of one batch share one hint.
        if (perms.size() <= 0) {
            // A new hint opens, and the old pending list is dropped, only when no hint is showing.
            // For example, three failed deletes in one batch open one dialog and leave all three
            // paths in pendingDeletePaths.
            if (sdCardDialog == null || !sdCardDialog.isShowing()) {
                pendingDeletePaths.clear();
                showSdCardDialog();
            }
            pendingDeletePaths.add(path);
            pendingDelete = true;
        } else if (hasMatchingPermission(perms)) {
            deleteWithUri(this, perms.get(0).getUri(), pendingPath);
        }
    }


    /**
     * Builds content uris through the app's FileProvider, whose authority is the package name plus
     * ".provider". A path outside the provider's configured roots makes getUriForFile throw, which
     * ends in the error toast.
     */
    private void shareFiles(ArrayList<String> shareablePath)
    {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            ArrayList<Uri> files = new ArrayList<>();
            for (String path : shareablePath) {
                files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Gives the date only, in the default locale's style. A missing file has lastModified 0, so it
     * shows the epoch date.
     */
    private String formatDate(String path)
    {
        DateFormat dateFormat =  DateFormat.getDateInstance();
        File file = new File(path);
        return dateFormat.format(new Date(file.lastModified()));
    }

    /**
     * Builds the same name, location, date and size order that showSingleProperties expects, here
     * for the tapped row.
     */
    private String[] getPropertiesArray(int singleClickPosition) {

        String name = new File(videoList.get(singleClickPosition).getPath()).getName();
        String location = toAbsolutePath(videoList.get(singleClickPosition).getFilePath());
        String date = formatDate(videoList.get(singleClickPosition).getFilePath());
        String size =  formatFileSize(videoList.get(singleClickPosition).getFilePath());

        return new String[]{name, location, date, size};
    }

    private String getDisplayName(int position) {
        File file = new File(videoList.get(position).getPath());
        return SdCardHelper.formatName(file.getName());
    }

    private  String toAbsolutePath(String filePath) {
        return new File(filePath).getAbsolutePath();
    }

    private String getPathAt(int singleClickPosition)
    {
        return videoList.get(singleClickPosition).getFilePath();
    }

    /**
     * File.length is 0 for a missing file, so such a file shows a zero size rather than an error.
     */
    private String formatFileSize(String path) {
        long size = 0;
        File file = new File(path);
        size = file.length();
        return String.valueOf(Formatter.formatFileSize(this, size));
    }

    /**
     * When hideRequested is set by the bottom sheet, the flag is consumed and the selection is
     * replaced by the single row at position. Otherwise a non-empty selection is locked as it
     * stands. Exceptions are only printed.
     */
    private void lockSelected(int position)
    {
        try {
            if (hideRequested)
            {
                hideRequested = false;
                if (selectedVideos == null) {
                    return;
                }
                selectedVideos.clear();
                selectedVideos.add(videoList.get(position));
                lockFiles(selectedVideos);

            } else
            {
                if (selectedVideos != null && !selectedVideos.isEmpty()) {
                    lockFiles(selectedVideos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons end selection mode after they act. Cancel also drops hideRequested, so a later
     * lock from the toolbar does not act on a single row.
     */
    private void confirmLock(final int position)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lockSelected(position);
                    exitSelectionMode();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideRequested = false;
                    lockDialog.dismiss();
                    exitSelectionMode();
                }
            });
            lockDialog = builder.create();
            lockDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Sends the whole videoList with the index into it, and FROM set to videoList.
     */
    private void openPlayer(int position)
    {
        Intent videoPlayerIntent = new Intent(HDMXPlayerVideoList.this, HDMXPlayerPlayer.class);
        videoPlayerIntent.putExtra("video_list", videoList);
        videoPlayerIntent.putExtra("video_position", position);
        videoPlayerIntent.putExtra("FROM", "videoList");
        startActivity(videoPlayerIntent);
    }

    private void shareSingle(int position) {
        ArrayList<String> shareArray = new ArrayList<>();
        shareArray.add(getPathAt(position));
        shareFiles(shareArray);
    }

    /**
     * Inflates the properties layout once and keeps its sections and value views in fields for
     * both dialog kinds.
     */
    private void bindPropertiesViews()
    {

        propertiesView = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        multiLayout = (LinearLayout) propertiesView.findViewById(R.id.ll_proDiaMul_layout);
        singleLayout = (LinearLayout) propertiesView.findViewById(R.id.ll_propDialog_video);
        nameValue = (TextView) propertiesView.findViewById(R.id.tv_propDialog_valueName);
        locationValue = (TextView) propertiesView.findViewById(R.id.tv_propDialog_valueLocation);
        dateValue = (TextView) propertiesView.findViewById(R.id.tv_propDialog_valueDate);
        sizeValue = (TextView) propertiesView.findViewById(R.id.tv_propDialog_valueSize);
        propTitle = (TextView) propertiesView.findViewById(R.id.tv_propDialog_title);
        fileTypeText = (TextView) propertiesView.findViewById(R.id.tv_propDialog_file_type);
        multiTitle = (TextView) propertiesView.findViewById(R.id.tv_propDialogMultiple_title);
        multiCountValue = propertiesView.findViewById(R.id.tv_propDialMultiValueContain);
        multiSizeValue = (TextView) propertiesView.findViewById(R.id.tv_propDialMultiValueSize);
    }

    // Deletes a file through the granted SD card tree uri
    public void deleteWithUri(Context context, Uri treeUri, String filePath) {
        // Resolves the file by the same segment walk as renameViaUri. On success, it scans the old
        // path, updates the adapter and reports a count taken from the current selection size.
        DocumentFile sdDirectory = DocumentFile.fromTreeUri(context, treeUri);
        String actualPath = new File(filePath).getPath();
        String[] segments = actualPath.split("\\/");
        DocumentFile sdFile = sdDirectory;
        for (int index = 3; index < segments.length; index++) {
            if (sdFile != null) {
                sdFile = sdFile.findFile(segments[index]);
            }
        }
        if (sdFile != null) {
            if (sdFile.delete()) {
                mediaScanner.scanFile(filePath, this);
                videoAdapter.updateItems(selectedVideos);

                AppUtils.showSnackbar(this, recyclerView, selectedVideos.size() + " video is Deleted");
            }
        }
    }

    // Item Listener  //
    @Override
    public void onItemLongClick(View view, int position)
    {
        // Any long press only switches to selection mode; the pressed row is not selected.
        enterSelectionMode();
    }

    /**
     * Requests one native ad. When it loads, the small ad layout is inflated, filled by
     * populateAdView and put in place of the container's children. On failure, the ad card is
     * hidden and the error code is logged, and the listener's d() override makes the card visible.
     */
    public void loadNativeAd(final LinearLayout container) {

        AdLoader.Builder builder =
                new AdLoader.Builder(
                        this,
                        getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(unifiedNativeAd, adView);
                container.removeAllViews();
                container.addView(adView);
            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader =
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        CardView cardView= findViewById(R.id.cv_native_ad);
                        cardView.setVisibility(View.GONE);
                        Log.i("dsityadmobnative", "onAdFailedToLoad: "+errorCode);
                    }

                    @Override
                    public void d() {
                        super.d();
                        CardView cardView= findViewById(R.id.cv_native_ad);
                        cardView.setVisibility(View.VISIBLE);
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Dispatches the bottom sheet's choice by its string key, ignoring case. An unknown key does
     * nothing. Hide sets hideRequested, so the lock applies only to this row.
     */
    @Override
    public void onOptionSelected(String from, int position)
    {
        try {
            if (from.equalsIgnoreCase("hide")) {
                hideRequested = true;
                confirmLock(position);
            } else if (from.equalsIgnoreCase("properties")) {
                String[] details = getPropertiesArray(position);
                showSingleDialog(details);
            } else if (from.equalsIgnoreCase("rename_video_list")) {
                String name = getDisplayName(position);
                showRenameDialog(position, name);
            } else if (from.equalsIgnoreCase("share_video")) {
                shareSingle(position);
            }
        }  catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }
    /**
     * Updates the adapter after a one second delay and hides the progress bar.
     */

    public void refreshAdapterDelayed(final  ArrayList<VideoItem> pendingVideos) {
        // Handler() uses the calling thread's looper, here the main thread, so the adapter update
        // runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                videoAdapter.updateItems(pendingVideos);
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);
    }
    /**
     * Renames the file to a dot-prefixed name in the same folder. hiddenPath is updated only when
     * the source exists, and the result is whatever File.renameTo returns.
     */
    public boolean hideFile(File fromPath)
    {
        File toPath = null;
        if (fromPath.exists())
        {
            String toDir = fromPath.getParent();
            String hiddenFileName = "." + fromPath.getName();
            toPath = new File(toDir, hiddenFileName);
            hiddenPath = toPath.getPath();
        }
        return fromPath.renameTo(toPath);
    }

    /**
     * Compares only the first persisted grant with the uri saved in prefs. Each caller checks that
     * the list is not empty first, since get(0) would throw on an empty list.
     */
    public boolean hasMatchingPermission(List<UriPermission> perms) {
        Uri uri = perms.get(0).getUri();
        return uri.toString().equals(prefs.getValidPath());
    }
    /**
     * A row tap ends selection mode, stops the floating player service if it is running, and opens
     * the player at the row's index. The more icon opens the bottom sheet with the row's path and
     * position.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        if (view.getId() == R.id.cv_row_videoList) {
            findVideoIndex(position);
            exitSelectionMode();
            if (isFloatingServiceRunning(this)) {
                stopService(new Intent(this, HDMXPlayerFloatingService.class));
            }
            int index = findVideoIndex(position);
            openPlayer(index);
        } else if (view.getId() == R.id.img_row_more_videoList) {
            Bundle options = new Bundle();
            VideoBottomSheet bottomSheet = new VideoBottomSheet();
            options.putString("FROM", "video_list");
            options.putString("name", videoList.get(position).getPath());
            options.putInt("click_position", position);
            bottomSheet.setArguments(options);
            bottomSheet.show(getSupportFragmentManager(), "bottom_view_video_list");
        } else if (view.getId() == R.id.img_toolbarList_more) {
            onToolbarMoreClick();
        }
    }

    /**
     * Returns the third "/"-separated segment of the canonical parent folder. For example,
     * "/storage/emulated/0/Movies/a.mp4" gives "emulated", while a card file under
     * "/storage/ABCD-1234" gives "ABCD-1234", which is then compared with sdCardVolume. If
     * canonicalisation throws, the value from the previous call is returned.
     */
    public String getStorageId(String filePath) {
        try {
            storageId = new File(filePath).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return storageId;
    }

    /**
     * view must be the row's CheckBox. Checking adds the row's item, unchecking removes the first
     * equal item, and the count moves by one either way.
     */
    public void onItemChecked(View view, int position) {
        if (((CheckBox) view).isChecked()) {
            selectedVideos.add(videoList.get(position));
            selectedCount++;
        } else {
            selectedVideos.remove(videoList.get(position));
            selectedCount--;
        }
        updateSelectedText(selectedCount);
    }

    public int findVideoIndex(int clickPosition) {
        String clickedPath = "";
        int position = 0;
        if (videoList != null && !videoList.isEmpty()) {
            if (clickPosition < videoList.size())
                clickedPath = videoList.get(clickPosition).getFilePath();
        }
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                // Matching is by case-insensitive file path, so the index refers to videoList,
                // which openPlayer sends with it.
                if (clickedPath.equalsIgnoreCase(videoList.get(i).getFilePath())) {
                    position = i;
                    break;
                }
            }
        }
        // This returns 0 when the clicked row's path is not found in videoList, or when the click
        // position is out of range, because the default "" matches no path.
        return position;
    }

    /**
     * MessageFormat formats the count for the default locale, so 1234 prints with a grouping
     * separator, for example "1,234  items selected".
     */
    public void updateSelectedText(int count) {
        if (count == 0)
            selectedCountText.setText(R.string.zero_item);
        else
            selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
    }

    /**
     * Only request 99 with RESULT_OK and a non-null uri is handled. If isSdCardUri rejects the
     * uri, the picker reopens at once with a hint; the user leaves this loop by picking a valid
     * folder or by cancelling, which returns a result other than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode, data);

        if(resultCode != RESULT_OK)
            return;

        if(requestCode == 99)
        {
            if(data == null) {
                return;
            }
            Uri treeUri = data.getData();
            if (treeUri == null) {
                return;
            }
            if (sdCardHelper.isSdCardUri(treeUri))
            {
                // The grant is persisted and saved before the pending action runs, since the
                // rename branch reads the saved uri back from prefs.
                takeUriPermission(data);
                handlePermissionResult(treeUri);
            }
            else
            {
                openDocumentTree();
                AppUtils.showSnackbar(this, recyclerView, "please select SDCARD");
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_video_list);
        // The ad request starts before the setup chain and does not depend on it.
        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));

        skipResume = true;

        // Order matters: views must be bound before lists and listeners, lists must exist before
        // the intent fills them, the volume id must be known before any rename or lock route is
        // chosen, and rows must exist before the adapter is built. An exception stops the
        // remaining steps and shows a toast.
        try {
            setupToolbar();
            bindViews();
            initLists();
            loadSdCardVolume();
            setupMoreButton();
            readIntentExtras();
            loadVideos();
            setupRecyclerView();
            setClickListeners();

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items from both popup menus arrive here. Unknown ids return false so the menu can pass
        // them on.
        switch(item.getItemId()) {
            case R.id.action_list_select:
                enterSelectionMode();
                return true;
            case R.id.action_list_action_share:
                shareSelected();
                return true;
            case R.id.action_list_action_properties:
                showProperties();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (skipResume) {
            skipResume = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    // status 1 marks list rows, status 4 marks grid cells
    public void clearGridFlags()
    {
        // Only statuses 4 and 1 are swapped; other status values are left unchanged, so toggling
        // back and forth restores the list.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getStatus() == 4) {
                videoList.get(i).setStatus(1);
            }
        }
    }

    public void setGridFlags() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getStatus() == 1) {
                videoList.get(i).setStatus(4);
            }
        }
    }

    public void loadSdCardVolume() {
        if (AppUtils.isSdCardAvailable(this)) {
            // The last (removable) root is split the same way as in getStorageId, so the two ids
            // can be compared directly. When no SD card is present, sdCardVolume stays null, and
            // equalsIgnoreCase(null) is false, so every path takes the plain File route.
            String[] roots = HDMXPlayerMainActivity.getStorageRoots(this);
            // For example, a last root "/storage/ABCD-1234" splits into "", "storage" and
            // "ABCD-1234", giving "ABCD-1234".
            sdCardVolume = roots[roots.length - 1]
                    .split(Pattern.quote("/"))[2];
        }
    }

    /**
     * After one second, it rescans the folder, rebuilds the rows and a new adapter, hides the
     * progress bar that the caller showed, and reports the rename.
     */
    public void reloadAfterRename() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadFolderVideos();
                loadVideos();
                setupRecyclerView();
                videoAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

                AppUtils.showSnackbar(HDMXPlayerVideoList.this, recyclerView, "Video is Renamed");
            }
        }, 1000);

    }
}
