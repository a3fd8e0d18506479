/*
 * Drives the main screen of the video player: it scans videos into folders, shows them as a grid
 * or a list, and lets the user search, open, rename, delete and lock folders, where locking
 * renames items to a dot-prefixed name. Startup runs only once storage read permission is held,
 * either directly in onCreate or later from the permission result, and it fills the shared lists
 * in a fixed order: views, data, scan, folder list, player bar. The parallel lists folderNames,
 * folderPaths and folderCounts are indexed by adapter position and are rebuilt by loadVideos on
 * every refresh. Paths whose volume matches the detected sdcard volume go through a persisted
 * Storage Access Framework tree grant. Pending flags carry such a request across the folder picker
 * and its result. Other paths are changed directly through java.io.File.
 */
package media.tool.saxvideoplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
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
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.classes.HDMXPlayerFloatingService;
import media.tool.saxvideoplayer.classes.VideoScanner;
import media.tool.saxvideoplayer.util.AppUtils;
import media.tool.saxvideoplayer.util.SdCardHelper;

import adapters.SearchResultAdapter;
import adapters.VideoFolderAdapter;
import app.dialogs.MainBottomSheet;
import app.dialogs.SettingsFragment;
import listeners.ItemActionListener;
import models.AdItem;
import models.FolderItem;
import database.LockedFolderStore;
import models.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for folder rows, search rows, the bottom sheet options and both popup menu
 * types, so every user action on this screen arrives through methods of this class.
 */
@SuppressLint("WrongConstant")
public class HDMXPlayerMainActivity extends AppCompatActivity implements ItemActionListener, MainBottomSheet.MainBottomSheetListener, PopupMenu.OnMenuItemClickListener, androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    /**
     * Set true by startSelectionMode and false by exitSelectionMode, and each change is followed
     * by an adapter refresh.
     */
    public boolean selectionMode = false;
    /**
     * Target of the last rename. renameFile and getRenamedFile write it, and it is read right
     * after a successful rename to rescan the new path.
     */
    private File renamedFile;
    ImageView viewToggleButton;
    private Toolbar toolbar;
    private RecyclerView videoRecycler;
    private ProgressBar progressBar;
    private ImageView menuButton;
    private RecyclerView.LayoutManager layoutManager;
    private AppUtils mediaScanner;
    private ArrayList<FolderItem> allVideos;
    private AppPreferences prefs;
    private VideoFolderAdapter folderAdapter;
    /**
     * Parallel lists: entry i of folderNames, folderPaths and folderCounts describes the same
     * folder, and i is the adapter position passed to the click handlers. selectedPaths holds the
     * folder paths ticked in selection mode.
     */
    private ArrayList<String> folderNames, folderPaths, folderCounts, selectedPaths;
    private ArrayList<FolderItem> folderVideos, hiddenVideos, internalVideos, sdCardVideos;
    private DividerItemDecoration dividerDecoration;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout playerLayout;
    private TextView titleText, durationText;
    private ImageView thumbnailView;
    /**
     * 1 means a three-column grid and 0 means a list; setupFolderList builds from this value and
     * the toggle button flips it.
     */
    private int viewMode = 1;
    /**
     * Working copy of the private list. Before each append it is replaced by the list read from
     * preferences, and afterwards it is written back.
     */
    private ArrayList<VideoItem> lockedFolders;
    private String pendingFolderPath, pendingFileName;
    /**
     * lockedPath is the dot-prefixed path produced by the most recent hide. volumeName caches the
     * last getVolumeName result. currentFolderPath is the parent folder chosen in lockFolderAt,
     * and it decides which storage route lockFolders takes.
     */
    private String lockedPath, volumeName, currentFolderPath;
    private TextView noVideoText;
    private SdCardHelper uriChecker;
    private AlertDialog dialog, notificationDialog, sdCardHintDialog;
    private RelativeLayout rootContainer;
    private boolean permissionGranted;
    /**
     * Third path segment of the sdcard root, compared ignoring case with getVolumeName results; it
     * stays null when no sdcard was detected, and every comparison against it is then false.
     */
    private String sdCardVolume;
    private FragmentManager fragmentManager;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private InterstitialAd fbInterstitial;
    private LockedFolderStore historyStore;
    private ProgressDialog adProgressDialog;
    /**
     * Set when a rename waits for the sdcard tree grant; onSdCardAccessGranted consumes it.
     */
    private boolean pendingSdCardRename;
    /**
     * Request code shared by both permission requests and checked again in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 100;
    /**
     * pendingSdCardDelete and pendingSdCardLock mark sdcard actions that are waiting for the
     * grant. playerHasVideo records whether the player bar is showing. hasLoaded lets onResume
     * skip its first call after startup.
     */
    private boolean pendingSdCardDelete, pendingSdCardLock, playerHasVideo, hasLoaded;
    private String pendingSdCardPath;
    /**
     * Paths of a delete batch that is waiting for the tree grant. It is a separate list because
     * exitSelectionMode clears selectedPaths right after the delete loop runs.
     */
    private final ArrayList<String> pendingSdCardPaths = new ArrayList<>();
    private RelativeLayout actionModeLayout, mainLayout, searchLayout;
    private ImageView actionMoreButton, actionCloseButton, actionDeleteButton, openSearchButton, searchBackButton, searchCloseButton, privateFolderButton, hideMultipleButton;
    private TextView selectedCountText;
    /**
     * Kept in step with selectedPaths by onItemChecked and reset to zero by exitSelectionMode.
     */
    private int selectedCount;
    private EditText searchInput;
    private ArrayList<FolderItem> searchResults;
    private RecyclerView searchRecycler;
    private SearchResultAdapter searchAdapter;
    /**
     * True between openSearch and closeSearch; onResume skips the player bar refresh while it is
     * set.
     */
    private boolean searching;
    /**
     * Custom ads parsed from the remote response. It stays null until a response arrives, and it
     * is forwarded to child activities only when non-empty.
     */
    private ArrayList<AdItem> adList;
    /**
     * Counts permission results that arrive with a different request code; the snackbar is shown
     * only for the first one.
     */
    private int permissionDenyCount = 0;

    /**
     * Must run before any showPermissionSnackbar call, because the snackbar is anchored on this
     * container; onCreate calls it before the permission check.
     */
    private void initRootContainer() {
        rootContainer = findViewById(R.id.rl_container_main);
    }

    /**
     * True only when at least one persisted tree grant exists and the first one equals the URI
     * saved in preferences. The size check runs first and guards the get(0) inside
     * isSdCardUriPersisted.
     */
    private boolean hasSdCardPermission() {
        List<UriPermission> list = getContentResolver().getPersistedUriPermissions();
        return list.size() > 0 && isSdCardUriPersisted(list);
    }

    /**
     * Each tap builds a new adapter over the same folder lists with the other layout code, "l" for
     * list and "g" for grid. It swaps the layout manager and sets this activity as the listener
     * again on the new adapter.
     */
    private void setupViewToggle() {
        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GridLayoutManager gridLayoutManager;
                // Example: from grid (1), a tap switches to list (0) and shows the list icon; the
                // next tap returns to the three-column grid.
                if (viewMode == 1) {
                    viewMode = 0;
                    viewToggleButton.setImageResource(R.drawable.ic_view_list);
                    folderAdapter = new VideoFolderAdapter(folderNames, folderCounts, HDMXPlayerMainActivity.this, "l");
                    layoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
                    videoRecycler.setLayoutManager(layoutManager);
                } else {
                    viewMode = 1;
                    viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                    folderAdapter = new VideoFolderAdapter(folderNames, folderCounts, HDMXPlayerMainActivity.this, "g");
                    gridLayoutManager = new GridLayoutManager(HDMXPlayerMainActivity.this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int grid_pos) {
                            int viewType = folderAdapter.getItemViewType(grid_pos);
                            return (viewType == 2 || viewType == 3) ? 3 : 1;
                        }
                    });
                    gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    videoRecycler.setLayoutManager(gridLayoutManager);
                }
                folderAdapter.notifyDataSetChanged();
                videoRecycler.setAdapter(folderAdapter);
                folderAdapter.setOnItemActionListener(HDMXPlayerMainActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters here. The text is cleared first, and if the field still has focus the watcher
     * runs a search for the empty string, which shows the search list. The visibility lines that
     * follow then hide that list again and restore the folder list.
     */
    private void closeSearch() {
        searching = false;
        swipeRefresh.setEnabled(true);
        searchInput.setText("");
        // searchResults is null until the first search has run, so the clear is wrapped.
        try {
            searchResults.clear();
        } catch (Exception e) {

        }
        videoRecycler.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this);
        // The bar comes back only if it was showing before the search, and it is refreshed once
        // the first resume has passed.
        if (playerHasVideo)
            playerLayout.setVisibility(View.VISIBLE);
        if (hasLoaded)
            updatePlayerBar();
    }

    /**
     * Deletes every history record whose path the latest scan did not find. Example: history holds
     * /a/x.mp4 and /a/y.mp4 and the scan finds only /a/x.mp4, so the record for /a/y.mp4 is looked
     * up by path and deleted by its id. It must run after loadVideos has filled allVideos; an
     * empty scan deletes every record.
     */
    private void removeMissingStoredVideos() {
        ArrayList<VideoItem> items = historyStore.getVideos();
        ArrayList<String> historyPaths = new ArrayList<String>();
        ArrayList<String> scannedPaths = new ArrayList<String>();
        for (FolderItem folderItem : allVideos) {
            scannedPaths.add(folderItem.getPath());
        }
        for (VideoItem item : items) {
            historyPaths.add(item.getPath());
        }
        // One item is reused for every delete, and only its id is set before each deleteVideo
        // call.
        VideoItem videoItem = new VideoItem();
        for (int i = 0; i < historyPaths.size(); i++) {
            if (!scannedPaths.contains(historyPaths.get(i))) {
                videoItem.setId(findStoredId(items, historyPaths.get(i)));
                historyStore.deleteVideo(videoItem);
            }
        }
    }

    /**
     * Creates a hidden folder at the root of primary external storage when it is absent. mkdir
     * makes only this one level, and its result is not checked.
     */
    private void createAppFolder() {
        String rootPath = String.valueOf(Environment.getExternalStorageDirectory());
        File dir = new File(rootPath + "/.MyVideoPlayer");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Sends one GET to the URL returned by the native getAPIKeyCustomAd and hands the response
     * body to parseCustomAds on the main thread. Errors are ignored, so adList keeps its previous
     * value.
     */
    private void fetchCustomAds() {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, getAPIKeyCustomAd(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseCustomAds(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /**
     * Startup sequence for a late permission grant, mirroring onCreate, and the order matters. The
     * progress bar and views must exist before loadVideos shows the spinner, and initData creates
     * the lists that loadVideos fills. The scan must come before the folder list, the player bar
     * and the history cleanup, which all read allVideos. detectSdCardRoot sets sdCardVolume before
     * any lock, rename or delete routes by volume.
     */
    private void initAfterPermission() {
        if (AppUtils.isNetworkAvailable(this))
            fetchCustomAds();
        initProgressBar();
        historyStore = new LockedFolderStore(this);
        hasLoaded = false;
        initToolbar();
        initViews();
        initData();
        setupMenuButton();
        setupClickListeners();
        loadVideos();
        setupFolderList();
        updatePlayerBar();
        removeMissingStoredVideos();
        setupSwipeRefresh();
        detectSdCardRoot();
        setupSearch();
        setupViewToggle();
    }

    /**
     * The stored video title is a file path: Glide loads it as the thumbnail and its file name
     * becomes the title. The bar is shown when any scanned path contains that string. Each
     * non-matching entry before a match hides the bar, and the break at the first match ends that,
     * so the final state shows whether a match exists. With an empty stored value nothing changes.
     */
    private void updatePlayerBar() {
        if (!prefs.getVideoTitle().equalsIgnoreCase("")) {
            playerHasVideo = true;
            String videoPath = prefs.getVideoTitle();
            // With no video left the bar is hidden, as for a stored video that is not found.
            if (allVideos.isEmpty()) {
                playerHasVideo = false;
                playerLayout.setVisibility(View.GONE);
            }
            for (FolderItem videoItem : allVideos) {
                // This is a substring test on the scanned path, so a stored path contained in a
                // longer path also counts as a match.
                if (videoItem.getPath() != null && videoItem.getPath().contains(videoPath)) {
                    searchRecycler.getVisibility();
                    playerLayout.setVisibility(View.VISIBLE);
                    String videoName = new File(prefs.getVideoTitle()).getName();
                    // The title is cut at the last dot. "my.clip.mp4" shows "my.clip", and a name
                    // with no dot is shown whole.
                    String videoTitle = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;
                    titleText.setText(videoTitle);
                    Glide.with(this).load(prefs.getVideoTitle()).into(thumbnailView);
                    // Shows the stored position and total as "position/total"; both values are
                    // read from preferences.
                    durationText.setText(String.format("%s/%s", prefs.getVideoDuration(), prefs.getVideoTotal()));
                    break;
                } else {
                    playerHasVideo = false;
                    playerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a fresh adapter for the current viewMode and attaches it with this activity as its
     * listener. A viewMode other than 0 or 1 keeps the previous adapter. Exceptions inside the try
     * are printed, and the adapter lines after the try still run.
     */
    private void setupFolderList() {
        int viewType = viewMode;

        try {
            // With no folders the method returns early, so the adapter lines after the try block
            // are skipped and the previous adapter stays attached; reloadFolders notifies it.
            if (folderNames == null || folderNames.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                noVideoText.setVisibility(View.VISIBLE);
                return;
            } else {
                noVideoText.setVisibility(View.GONE);
                if (viewType == 1) {
                    folderAdapter = new VideoFolderAdapter(folderNames, folderCounts, HDMXPlayerMainActivity.this, "g");
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerMainActivity.this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int grid_pos) {
                            int viewType = folderAdapter.getItemViewType(grid_pos);
                            return (viewType == 2 || viewType == 3) ? 3 : 1;
                        }
                    });
                    videoRecycler.setLayoutManager(gridLayoutManager);
                } else if (viewType == 0) {
                    folderAdapter = new VideoFolderAdapter(folderNames, folderCounts, HDMXPlayerMainActivity.this, "l");
                    layoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
                    videoRecycler.setLayoutManager(layoutManager);
                }
                videoRecycler.setAdapter(folderAdapter);
                folderAdapter.setOnItemActionListener(HDMXPlayerMainActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These lines run after the normal path and after a caught exception, so the current
        // adapter stays attached and wired to this activity in both cases.
        videoRecycler.setAdapter(folderAdapter);
        folderAdapter.setOnItemActionListener(HDMXPlayerMainActivity.this);
    }

    /**
     * Wires the player bar, the selection-mode toolbar buttons, the private folder button and the
     * hide-multiple button. A failure while wiring shows a toast.
     */
    private void setupClickListeners() {
        try {
            playerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A running floating player service is stopped before the full-screen player
                    // opens.
                    if (isFloatingServiceRunning(HDMXPlayerMainActivity.this)) {
                        stopService(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerFloatingService.class));
                    }
                    startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class));
                }
            });
            actionDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog("action", 0);
                }
            });
            actionCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitSelectionMode();
                }
            });
            actionMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
            privateFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent privateFolder = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPrivateFolder.class);

                    if (adList != null && !adList.isEmpty()) {
                        privateFolder.putParcelableArrayListExtra("ad_list", adList);
                    }
                    startActivity(privateFolder);
                }
            });
            hideMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLockSelectedDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Locks every video in the folders ticked in selection mode. The selected paths are first
     * turned into folder names, and videos are gathered by folder name. They are then split by
     * volume: sdcard videos go through the tree grant and the rest are renamed in place.
     * selectedPaths is left holding names, and the caller clears it through exitSelectionMode.
     */
    private void lockSelectedFolders() {
        try {
            hiddenVideos.clear();
            int convertedCount = 0;
            // Replace each selected path with its folder name
            for (int j = 0; j < selectedPaths.size(); j++) {
                int k = j;
                convertedCount++;
                // Each pass appends the last path segment of the front entry and removes that
                // entry, so the list keeps its size and order. Stepping j back keeps it at 0 until
                // every entry is converted. Example: ["/a/Camera", "/b/Clips"] becomes
                // ["/b/Clips", "Camera"], then ["Camera", "Clips"], after which convertedCount (2) is
                // no longer below the size and the loop ends.
                selectedPaths.add(selectedPaths.get(k).substring(selectedPaths.get(k).lastIndexOf("/") + 1));
                selectedPaths.remove(k);
                if (convertedCount < selectedPaths.size()) {
                    j = j - 1;
                }
            }
            int i = 0;
            while (i < allVideos.size()) {
                // Matching is by exact folder name, so two folders with the same name on different
                // paths are both taken.
                if (selectedPaths.contains(allVideos.get(i).getFolderName())) {
                    hiddenVideos.add(allVideos.get(i));
                    String hiddenParentFolder = String.valueOf(new File(allVideos.get(i).getPath()).getParentFile());
                }
                i++;
            }
            // Both lists are cleared together so that a previous batch does not carry over.
            // lockOnSdCard may leave sdCardVideos filled for onSdCardAccessGranted to use later.
            if (internalVideos != null && sdCardVideos != null) {
                sdCardVideos.clear();
                internalVideos.clear();
            }
            int x = 0;
            // A video whose storage volume segment equals sdCardVolume goes to the sdcard list.
            // Every other video is renamed directly through java.io.File.
            while (x < hiddenVideos.size()) {
                if (getVolumeName(hiddenVideos.get(x).getPath()).equalsIgnoreCase(sdCardVolume)) {
                    sdCardVideos.add(hiddenVideos.get(x));
                } else {
                    internalVideos.add(hiddenVideos.get(x));
                }
                x++;
            }
            // The sdcard batch runs first. Without a grant it only shows the hint dialog and
            // returns, while the internal batch below still proceeds at once.
            if (sdCardVideos != null && !sdCardVideos.isEmpty()) {
                lockOnSdCard(sdCardVideos);
            }
            if (internalVideos != null && !internalVideos.isEmpty()) {
                lockOnInternalStorage(internalVideos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Creates the empty lists and helpers that every later step reads; no view is touched here.
     */
    private void initData() {
        mediaScanner = new AppUtils();
        allVideos = new ArrayList<>();
        folderNames = new ArrayList<>();
        folderPaths = new ArrayList<>();

        prefs = new AppPreferences(this);
        selectedPaths = new ArrayList<>();
        folderVideos = new ArrayList<>();
        hiddenVideos = new ArrayList<>();
        lockedFolders = new ArrayList<>();
        internalVideos = new ArrayList<>();
        sdCardVideos = new ArrayList<>();
        dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        uriChecker = new SdCardHelper();
        folderCounts = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.tb_main);
        setSupportActionBar(toolbar);
    }

    /**
     * Looks up every view of the main layout. It must run before any setup method, because those
     * methods dereference these fields.
     */
    private void initViews() {
        videoRecycler = findViewById(R.id.rv_main);

        swipeRefresh = findViewById(R.id.srl_main);
        menuButton = findViewById(R.id.img_toolbar_main);
        viewToggleButton = findViewById(R.id.img_toolbar);
        playerLayout = findViewById(R.id.rl_player);
        titleText = findViewById(R.id.tv_videoTitle_main);
        durationText = findViewById(R.id.tv_duration_main);
        thumbnailView = findViewById(R.id.img_videoThumb_main);
        noVideoText = findViewById(R.id.tv_main_noVideo);
        actionModeLayout = findViewById(R.id.rl_tbMain_actionMode);
        mainLayout = findViewById(R.id.rl_tbMain);
        actionMoreButton = findViewById(R.id.img_tbMain_actionMore);
        actionCloseButton = findViewById(R.id.img_tbMainAction_Close);
        actionDeleteButton = findViewById(R.id.img_tbMain_actionDelete);
        selectedCountText = findViewById(R.id.tv_tbMainSelected);
        openSearchButton = findViewById(R.id.img_tbMain_OpenSearch);
        searchBackButton = findViewById(R.id.img_tbMainSearch_back);
        searchCloseButton = findViewById(R.id.img_tbMainSearch_close);
        searchLayout = findViewById(R.id.rl_tbMainSearch);
        searchInput = findViewById(R.id.et_tbMainSearch);
        searchRecycler = findViewById(R.id.rv_search_main);
        privateFolderButton = findViewById(R.id.img_tbMainPrivateFolder);
        hideMultipleButton = findViewById(R.id.img_tbMain_hideMultiple);
    }

    /**
     * Only the read permission is checked here. The write permission is requested alongside it but
     * is not required to start.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This function is create dialog for lock selected folder
     */
    private void showLockSelectedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        dialogBuilder.setTitle(R.string.lock_conform);
        dialogBuilder.setMessage(R.string.lock_conform_desc);
        // OK locks and then leaves selection mode. exitSelectionMode clears selectedPaths, which
        // the lock reads, so it has to come second.
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lockSelectedFolders();
                exitSelectionMode();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // dialog holds this dialog only after the create call below, which runs before any
                // click can arrive.
                dialog.dismiss();
                exitSelectionMode();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Opens the system screen for notification listener access through its action string.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(intent);
    }

    /**
     * Builds a non-cancelable dialog from a custom layout and keeps it in notificationDialog; this
     * method does not show it. Allow opens the notification listener settings, and both buttons
     * dismiss the dialog.
     */
    private void createNotificationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.hdmxplayeralert_notification, null);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);

        Button yesButton = view.findViewById(R.id.btn_notification_alert_allow);
        Button cancelButton = view.findViewById(R.id.btn_notification_alert_cancel);
        TextView tv = view.findViewById(R.id.tv_notification_alert_text);
        // The message is the app name, a space, and the dialog text.
        tv.setText(getString(R.string.app_name).concat(" " + getString(R.string.notification_dialog)));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
                notificationDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialog.dismiss();
            }
        });
        notificationDialog = dialogBuilder.create();
    }

    /**
     * Enters search mode. With swipe refresh disabled, a pull cannot trigger reloadFolders while
     * results are showing, and the player bar is hidden.
     */
    private void openSearch() {
        try {
            searching = true;
            swipeRefresh.setEnabled(false);
            searchInput.requestFocus();
            mainLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.GONE);
            AppUtils.showKeyboard(this, searchInput);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Adds the settings fragment over the main container and records it on the back stack, so
     * onBackPressed pops it before leaving the activity.
     */
    private void openSettings() {
        try {
            SettingsFragment fragment = new SettingsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.rl_container_main, fragment);
            fragmentTransaction.addToBackStack("");
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            showGenericError();
        }
    }

    /**
     * Sdcard access is requested by showing the hint dialog, whose yes button opens the tree
     * picker.
     */
    private void requestSdCardAccess() {
        showSdCardHintDialog();
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped before the reload because reloadFolders runs
                // synchronously on the main thread.
                swipeRefresh.setRefreshing(false);
                reloadFolders();
            }
        });
    }

    /**
     * Rescans storage, then rebuilds the folder adapter and the player bar from the new lists. It
     * is called on the main thread by the swipe listener and by refreshList.
     */
    private void reloadFolders() {
        videoRecycler.removeItemDecoration(dividerDecoration);
        loadVideos();
        setupFolderList();
        updatePlayerBar();
        try {
            if (folderNames != null) {
                folderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests write and read together, in that order, which onRequestPermissionsResult relies on
     * when it reads grantResults[0] and [1]. When a rationale is due, nothing is requested here.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }

    }

    /**
     * Returns a file in the same parent folder with the new name and also stores it in
     * renamedFile, which renameDocument reads after a successful rename. Example:
     * /storage/ABCD-1234/Movies with "Trips" gives /storage/ABCD-1234/Trips.
     */
    private File getRenamedFile(DocumentFile sdCard, String path, String newName) {
        File directory = new File(path);
        renamedFile = new File(directory.getParent(), newName);
        return renamedFile;
    }

    /**
     * This function is show rename dialog and get the rename file name
     *
     * @param position    selected position
     * @param folder_name selected folder name
     */
    private void showRenameDialog(int position, final String folder_name) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            // The input starts with the current folder name. position is captured so that the
            // confirm handler renames the folder at that adapter position.
            final EditText input = new EditText(HDMXPlayerMainActivity.this);
            input.setText(folder_name);
            alertDialogBuilder.setView(input);
            alertDialogBuilder.setTitle("Rename to");
            alertDialogBuilder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // The typed name is checked in onRenameConfirmed.
                    onRenameConfirmed(input.getText().toString(), position);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog renameDialog = alertDialogBuilder.create();
            renameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Resumes the single action that waited for the tree grant, checking lock, then delete, then
     * rename. Each flag is cleared before its action runs, so the action does not run again on a
     * later grant. Locking reads sdCardVideos and deleting walks every path in pendingSdCardPaths.
     * Renaming uses the path and name saved by renameSdCardFolder together with the URI just
     * written to preferences.
     */
    private void onSdCardAccessGranted(Uri treeUri) {
        if (pendingSdCardLock) {
            pendingSdCardLock = false;
            lockWithSdCardUri(sdCardVideos, treeUri);
        } else if (pendingSdCardDelete) {
            pendingSdCardDelete = false;
            for (String path : pendingSdCardPaths)
                deleteOnSdCard(HDMXPlayerMainActivity.this, treeUri, path);
        } else if (pendingSdCardRename) {
            pendingSdCardRename = false;
            renameOnSdCard(Uri.parse(prefs.getValidPath()), pendingFolderPath, pendingFileName);
        }
    }

    /**
     * This function renaming hole folder with all video
     *
     * @param treeUri   selected sdcard uri
     * @param path      selected file path
     * @param file_name rename file name
     */
    private void renameOnSdCard(Uri treeUri, String path, final String file_name) {
        try {
            DocumentFile file = DocumentFile.fromTreeUri(this, treeUri);
            File mFile = new File(path);
            String full_path = mFile.getPath();
            // The path is split on "/", and each segment from index 3 on is looked up one level at
            // a time under the tree root, so the tree is expected to be the volume root. Example:
            // /storage/ABCD-1234/Movies gives ["", "storage", "ABCD-1234", "Movies"], and only
            // "Movies" is looked up. A missing segment leaves file null, and the remaining
            // segments are skipped.
            String[] strArr = full_path.split("\\/");
            for (int i = 3; i < strArr.length; i++) {
                String segment = strArr[i];
                if (file != null) {
                    file = file.findFile(segment);
                }
            }
            // Nothing happens when the folder was not found in the tree.
            if (file != null) {
                renameDocument(file, path, file_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Both branches wrap the activity in the same popup style; only the menu differs. The toolbar
     * menu button gets the main menu, and any other view, such as the action-mode more button,
     * gets the selection menu. Item clicks come back to onMenuItemClick.
     */
    private void showPopupMenu(View view) {
        Context whichContext;
        PopupMenu popup = null;
        if (view.getId() == R.id.img_toolbar_main) {
            whichContext = new ContextThemeWrapper(HDMXPlayerMainActivity.this, R.style.PopupMenu);
        } else {
            whichContext = new ContextThemeWrapper(HDMXPlayerMainActivity.this, R.style.PopupMenu);
        }

        popup = new PopupMenu(whichContext, view);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        if (view.getId() == R.id.img_toolbar_main) {
            inflater.inflate(R.menu.hdmxplayermenu_main, popup.getMenu());
        } else {
            inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView       the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                super.a();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Depending on the controller's answer, either the media view is registered and the main
        // image is hidden, or the image view is registered with the ad's first image and the media
        // view is hidden.
        if (vc.a()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // Every asset view is registered on the ad view before setNativeAd at the end, which binds
        // the ad to these views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.d());
        ((TextView) adView.getBodyView()).setText(nativeAd.b());
        ((Button) adView.getCallToActionView()).setText(nativeAd.c());
        // For optional assets, a missing icon is removed from the layout with GONE. Missing price,
        // store, rating and advertiser values use INVISIBLE, so they keep their space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.g() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.g());
        }
        if (nativeAd.i() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.i());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.a() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.a());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Hides the folder on the sdcard and adds it to the locked folders saved in preferences
     *
     * @param lockedFolder selected folder to lock
     * @param mSdCard      document of the folder on the sdcard
     * @param folderPath   selected folder file path
     * @param file_counts  selected file count
     */
    private void lockFolderOnSdCard(File lockedFolder, DocumentFile mSdCard, String folderPath, final int file_counts) {
        try {
            // The hidden name is the item name with a leading dot, and only that last segment is
            // passed to the document rename. Example: /storage/ABCD-1234/Movies/clip.mp4 becomes
            // .clip.mp4 in the same folder.
            File hideFolder = new File(lockedFolder.getParent(), "." + lockedFolder.getName());
            lockedPath = hideFolder.getPath();
            if (mSdCard.renameTo(lockedPath.substring(lockedPath.lastIndexOf("/") + 1))) {
                mediaScanner.scanFile(folderPath, HDMXPlayerMainActivity.this);
                VideoItem videoItem = new VideoItem();
                videoItem.setFileCount(file_counts);
                videoItem.setPath(lockedPath);
                File locked = new File(lockedPath);
                String locked_name = locked.getName();
                videoItem.setName(locked_name);
                // The private list is reloaded from preferences before the append, so entries
                // saved by earlier items of the same batch are kept.
                lockedFolders.clear();
                lockedFolders = prefs.getPrivateVideoList();
                lockedFolders.add(videoItem);
                prefs.setPrivateVideoList(lockedFolders);
                AppUtils.showSnackbar(this, videoRecycler, "Folder is locked");
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Routes by volume: a path on the sdcard volume goes through the document tree, and anything
     * else through java.io.File. When sdCardVolume is null the comparison is false, so the
     * internal route is taken.
     */
    private void renameFolder(String path, final String new_name) {
        try {
            if (getVolumeName(path).equalsIgnoreCase(sdCardVolume)) {
                renameSdCardFolder(path, new_name);
            } else {
                renameInternalFolder(path, new_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }

    }

    private void lockOnSdCard(ArrayList<FolderItem> pathValues) {
        try {
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            // With no persisted grant the request is remembered through pendingSdCardLock and
            // resumed in onSdCardAccessGranted once the user picks the sdcard tree. The selection
            // lives in sdCardVideos, not in pathValues.
            if (persistedUriPermissions.size() <= 0) {
                pendingSdCardLock = true;
                showSdCardHintDialog();
            } else {
                // With a grant present, locking goes ahead only when the first persisted grant
                // matches the stored sdcard URI; otherwise nothing is locked and no prompt
                // appears.
                if (isSdCardUriPersisted(persistedUriPermissions)) {
                    Uri treeUri = persistedUriPermissions.get(0).getUri();
                    lockWithSdCardUri(pathValues, treeUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * This function is locked video files and set property hidden and save in preference
     *
     * @param pathValues selected Arraylist value
     * @param uri        sdcard tree uri
     */
    private void lockWithSdCardUri(ArrayList<FolderItem> pathValues, Uri uri) {
        try {
            for (int i = 0; i < pathValues.size(); i++) {
                // The walk restarts from the tree root for each item, because findFile replaces
                // mSdcard with the child it found.
                DocumentFile mSdcard = DocumentFile.fromTreeUri(this, uri);
                File folder = new File(pathValues.get(i).getPath());
                String fileCountText = pathValues.get(i).getFileCount();
                // The file count must be a numeric string. A NumberFormatException ends the whole
                // loop with a toast, and the remaining items stay unlocked.
                int count = Integer.parseInt(fileCountText);
                String folderPath = folder.getPath();
                String[] strArr = folderPath.split("\\/");
                for (int j = 3; j < strArr.length; j++) {
                    String value = strArr[j];
                    if (mSdcard != null) {
                        mSdcard = mSdcard.findFile(value);
                    }
                }
                if (mSdcard != null) {
                    lockFolderOnSdCard(new File(pathValues.get(i).getPath()), mSdcard, pathValues.get(i).getPath(), count);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Some Error Occurs");
        }
    }

    /**
     * Turns each app-specific external files directory into its volume root by cutting the path at
     * "/Android". Example: /storage/ABCD-1234/Android/data/…/files gives /storage/ABCD-1234.
     */
    public static String[] getStorageRoots(Context context) {
        String rootPath = String.valueOf(Environment.getExternalStorageDirectory());
        List<String> result = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (File file : dirs) {
            String filePath = file.getPath().split("/Android")[0];

            // A root is kept if it is removable (API 21 and up) or contained in the primary
            // external storage path, so the result may hold both internal and sdcard roots.
            // The primary root comes first, so the callers read the last element as the sdcard.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)) ||
                    (rootPath != null && rootPath.contains(filePath))) {
                result.add(filePath);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Searches after every edit, but only while the input has focus, so setText calls made while
     * another view has focus do not start a search.
     */
    private void setupSearchWatcher() {
        try {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (getCurrentFocus() == searchInput) {
                        search(editable.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Creates a fresh interstitial and starts loading it on every call, replacing any previous
     * one; onResume calls this each time. The field is cleared on a load failure and in one other
     * callback, so showAdmobInterstitial does nothing until the next resume loads again.
     */
    private void loadAdmobInterstitial(Context context) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().a();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                admobInterstitial = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                admobInterstitial = null;
                Log.i("vpadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("vpadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    /**
     * Renames the folder on the sdcard and refreshes the list when it succeeds
     *
     * @param mSdCard     document of the folder on the sdcard
     * @param oldFilePath old selected file path
     * @param new_name    rename new name
     */
    private void renameDocument(DocumentFile mSdCard, String oldFilePath, final String new_name) {
        try {
            // getRenamedFile also stores the target in renamedFile, which the scan reads on
            // success; the rename itself receives only the new name.
            if (mSdCard.renameTo(getRenamedFile(mSdCard, oldFilePath, new_name).getName())) {
                mediaScanner.scanFile(renamedFile.getAbsolutePath(), HDMXPlayerMainActivity.this);
                // The spinner stays visible until the delayed refresh in onFolderRenamed hides it.
                progressBar.setVisibility(View.VISIBLE);
                onFolderRenamed();
            } else {
                AppUtils.showSnackbar(HDMXPlayerMainActivity.this, videoRecycler, "some Error occurs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * This function is delete folder and file in normal implements
     *
     * @param fileOrDirectory selected file or directory name
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are deleted first, then the emptied directory itself.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
            fileOrDirectory.delete();
        } else {
            // Each deleted file is rescanned and the adapter is refreshed, so a folder of n files
            // triggers n refreshes. Directories themselves are not rescanned.
            if (fileOrDirectory.delete()) {
                mediaScanner.scanFile(fileOrDirectory.getAbsolutePath(), HDMXPlayerMainActivity.this);
                folderAdapter.setSelectedPaths(selectedPaths);
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes the selected folders or the folder at the given position
     *
     * @param s   "action" for the selected folders, "Bottom" for the folder at pos
     * @param pos selected file position
     */
    private void deleteSelected(String s, final int pos) {
        try {

            if (s.equalsIgnoreCase("action")) {
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
                } else {
                    // Each selected folder is routed separately. Sdcard folders without a grant
                    // are queued in pendingSdCardPaths instead of being deleted now.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        deleteFolder(selectedPaths.get(i));
                    }
                }
            } else if (s.equalsIgnoreCase("Bottom")) {
                deleteFolder(folderPaths.get(pos));
            }
            // Selection mode ends whichever branch ran, which also clears selectedPaths.
            exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Renames a folder on the sdcard, asking for sdcard access first when none is stored
     *
     * @param filePath        selected file path
     * @param file_name_value selected file name
     */
    private void renameSdCardFolder(String filePath, String file_name_value) {
        try {
            // The path and name are stored before the permission check, so onSdCardAccessGranted
            // can finish the rename after the picker returns.
            pendingFolderPath = filePath;
            pendingFileName = file_name_value;
            if (hasSdCardPermission()) {
                renameOnSdCard(Uri.parse(prefs.getValidPath()), filePath, file_name_value);
            } else {
                pendingSdCardRename = true;
                requestSdCardAccess();
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * This function is locked video files and set property hidden and save in preference
     *
     * @param pathValues selected Arraylist value
     */
    private void lockOnInternalStorage(ArrayList<FolderItem> pathValues) {
        int i = 0;
        while (i < pathValues.size()) {
            try {
                File file = new File(pathValues.get(i).getPath());
                long fileCount;
                // hideFolder renames the item to its dot-prefixed name in the same folder and
                // leaves that path in lockedPath, which the saved entry uses. Example:
                // /storage/emulated/0/Movies/clip.mp4 becomes
                // /storage/emulated/0/Movies/.clip.mp4, named .clip.mp4.
                if (hideFolder(file)) {
                    mediaScanner.scanFile(pathValues.get(i).getPath(), HDMXPlayerMainActivity.this);
                    VideoItem videoItem = new VideoItem();
                    fileCount = Long.parseLong(pathValues.get(i).getFileCount());
                    videoItem.setFileCount(fileCount);
                    videoItem.setPath(lockedPath);
                    File locked = new File(lockedPath);
                    String locked_name = locked.getName();
                    videoItem.setName(locked_name);
                    lockedFolders.clear();
                    lockedFolders = prefs.getPrivateVideoList();
                    lockedFolders.add(videoItem);
                    prefs.setPrivateVideoList(lockedFolders);
                    AppUtils.showSnackbar(this, videoRecycler, "Folder is locked");
                    // refreshList posts a rescan for each item locked, so the folder list reflects
                    // the rename.
                    refreshList();
                }
                i++;
                continue;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            }
            break;
        }
    }

    /**
     * Opens the system folder-tree picker. Request code 99 is the code onActivityResult checks for
     * this result.
     */
    private void openDocumentTree() {
        try {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(i, 99);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * This function is checking for sdcard permission select sdcard get uri and store it
     *
     * @param data selected uri data
     */
    private void saveSdCardUri(Intent data) {
        try {
            Uri uri = data.getData();
            // The URI string is stored first. hasSdCardPermission and isSdCardUriPersisted later
            // compare the persisted grant against this string.
            prefs.setValidPath(uri.toString());
            // Taking a persistable grant with both read and write keeps access across restarts, so
            // later actions can skip the picker.
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Renames only when the new name is not blank and differs from the old name ignoring case.
     * Example: "Movies" to "movies", or to "   ", does nothing, while "Trips" goes ahead.
     */
    private void onRenameConfirmed(String new_name, int position) {
        try {
            String path = folderPaths.get(position);
            String oldFolder_Name = new File(folderPaths.get(position)).getName();
            if (!new_name.trim().isEmpty() && !(new_name.equalsIgnoreCase(oldFolder_Name))) {
                renameFolder(path, new_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * This function is rename folder and file with progress dialog
     *
     * @param path     selected path
     * @param new_name rename name
     */
    private void renameInternalFolder(String path, final String new_name) {
        // renameFile sets renamedFile, and the scan reads it on success.
        if (renameFile(path, new_name)) {
            mediaScanner.scanFile(renamedFile.getAbsolutePath(), HDMXPlayerMainActivity.this);
            progressBar.setVisibility(View.VISIBLE);
            onFolderRenamed();
        } else {
            AppUtils.showSnackbar(HDMXPlayerMainActivity.this, videoRecycler, "Some error occurs");
        }
    }

    /**
     * This function is locked video files and set property hidden and save in preference
     *
     * @param pathValues selected Arraylist value
     */
    private void lockFolders(ArrayList<FolderItem> pathValues) {
        try {
            // The volume of currentFolderPath, set by lockFolderAt, decides the route for the
            // whole batch.
            String volume = getVolumeName(currentFolderPath);
            if (getVolumeName(currentFolderPath).equalsIgnoreCase(sdCardVolume)) {
                if (pathValues != null && sdCardVideos != null) {
                    // The batch is copied into sdCardVideos because a lock that waits for the
                    // grant is resumed from that list.
                    sdCardVideos.clear();
                    sdCardVideos.addAll(pathValues);
                }
                lockOnSdCard(pathValues);
            } else {
                lockOnInternalStorage(pathValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Looks for the floating service class among the running services by comparing class names.
     */
    private boolean isFloatingServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the action toolbar only when at least one folder exists, and notifies the adapter so
     * the rows redraw for selection.
     */
    private void startSelectionMode() {
        try {
            // folderCounts has one entry per folder, so an empty list means there are no folders.
            if (folderCounts.isEmpty()) {
                AppUtils.showToast(HDMXPlayerMainActivity.this, "No Folder Available");
            } else {
                selectionMode = true;
                actionModeLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                folderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showGenericError();
        }
    }

    /**
     * This function is search contain in arraylist
     *
     * @param searchText selected search text
     */
    private void search(String searchText) {
        searchResults = new ArrayList<>();
        try {
            for (FolderItem video : allVideos) {
                // Case-insensitive substring match on the title, and the empty string matches
                // every video. Example: "CLIP" finds "Holiday clip".
                if (video.getTitle().toLowerCase().contains(searchText.toLowerCase()))
                    searchResults.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
        // A new adapter and layout manager are set on every keystroke. The folder list and the
        // player bar stay hidden while results show.
        layoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
        searchAdapter = new SearchResultAdapter(searchResults, HDMXPlayerMainActivity.this);
        searchRecycler.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        videoRecycler.setVisibility(View.GONE);
        searchRecycler.setAdapter(searchAdapter);
        searchRecycler.setLayoutManager(layoutManager);
        searchAdapter.setOnItemActionListener(HDMXPlayerMainActivity.this);
    }

    /**
     * Shows the delete confirmation dialog
     *
     * @param s   "action" for the selected folders, "Bottom" for the folder at pos
     * @param pos selected file position
     */
    private void showDeleteDialog(String s, final int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            builder.setTitle(R.string.delete_dialog);
            builder.setMessage(R.string.delete_message);

            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteSelected(s, pos);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel also leaves selection mode and clears the selection.
                    exitSelectionMode();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function is rename folder and file normal implements
     *
     * @param path     selected path
     * @param new_name rename name
     * @return whether the rename succeeded
     */
    private boolean renameFile(String path, String new_name) {
        File oldFile = new File(path);
        if (oldFile.exists()) {
            // The target stays in the same parent folder. Example: /sdcard/Movies with "Trips"
            // gives /sdcard/Trips.
            renamedFile = new File(oldFile.getParent(), new_name);
        }
        return oldFile.renameTo(renamedFile);
    }

    /**
     * Does nothing when the field was cleared by a load failure or by the listener.
     */
    private void showAdmobInterstitial() {
        if (admobInterstitial != null) {
            if (admobInterstitial.b()) {
                admobInterstitial.c();
            }
        }
    }

    /**
     * The "Bottom" tag makes deleteSelected delete only the folder in folderPaths at this
     * position.
     */
    private void confirmDelete(int position) {
        showDeleteDialog("Bottom", position);
    }

    /**
     * Deletes a folder, through the sdcard when it lies there
     *
     * @param oldPath selected folder path
     */
    private void deleteFolder(String oldPath) {
        try {
            getVolumeName(oldPath);
            // Folders on the sdcard volume go through the tree grant. Other folders are deleted
            // with java.io.File, and the list is refreshed right away.
            if (getVolumeName(oldPath).equalsIgnoreCase(sdCardVolume)) {
                requestSdCardDelete(oldPath);
            } else {
                deleteRecursive(new File(oldPath));
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    private void showGenericError() {
        AppUtils.showToast(this, "Some error occur");
    }

    /**
     * Returns the folder name at the selected position
     *
     * @param pos position selected
     */
    private String getFolderName(int pos) {
        return folderNames.get(pos);
    }

    /**
     * Deletes a folder on the sdcard, asking for sdcard access first when none is stored
     *
     * @param selectedPath selected folder path
     */
    private void requestSdCardDelete(String selectedPath) {
        try {
            pendingSdCardPath = selectedPath;
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            if (persistedUriPermissions.size() <= 0) {
                // The folders of one batch share one hint and wait together for the grant.
                if (sdCardHintDialog == null || !sdCardHintDialog.isShowing()) {
                    pendingSdCardPaths.clear();
                    showSdCardHintDialog();
                }
                pendingSdCardPaths.add(selectedPath);
                pendingSdCardDelete = true;
            } else {
                // With a grant present, the delete runs at once only when the first persisted
                // grant matches the stored URI.
                if (isSdCardUriPersisted(persistedUriPermissions)) {
                    Uri mSdCardUri = persistedUriPermissions.get(0).getUri();
                    deleteOnSdCard(HDMXPlayerMainActivity.this, mSdCardUri, pendingSdCardPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Shows a non-cancelable progress dialog while the ad loads. If the dialog is still showing
     * after 5000 ms, it is dismissed and the ad reference is dropped. A load error also dismisses
     * it.
     */
    private void loadFacebookInterstitial() {
        adProgressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        adProgressDialog.setMessage("Loading Ads..");
        adProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                    fbInterstitial = null;
                }
            }
        }, 5000);
        adProgressDialog.setCancelable(false);
        fbInterstitial = new InterstitialAd(this, getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitial = null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                fbInterstitial = null;
                adProgressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // This check fails once the timeout has dropped the reference, so an ad that loads
                // late is never shown.
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    adProgressDialog.dismiss();
                    fbInterstitial.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitial.loadAd();
    }

    /**
     * Collects the videos of the folder at this adapter position by case-insensitive folder name,
     * keeps only those still on disk, and hands them to lockFolders. currentFolderPath ends up as
     * the parent of the last matching video.
     */
    private void lockFolderAt(int position) {
        try {
            folderVideos.clear();
            String selectedFolderName = folderNames.get(position);
            if (allVideos != null && !allVideos.isEmpty() && !selectedFolderName.isEmpty()) {
                for (int i = 0; i < allVideos.size(); i++) {
                    if (selectedFolderName.equalsIgnoreCase(allVideos.get(i).getFolderName())) {
                        folderVideos.add(allVideos.get(i));
                        currentFolderPath = String.valueOf(new File(allVideos.get(i).getPath()).getParentFile());
                    }
                }
                // Stepping j back after a removal rechecks the item that moved into the freed
                // index.
                for (int j = 0; j < folderVideos.size(); j++) {
                    if (!new File(folderVideos.get(j).getPath()).exists()) {
                        folderVideos.remove(j);
                        j = j - 1;
                    }
                }
            }
            lockFolders(folderVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends, as a string, the number of videos whose folder name equals s ignoring case, so
     * folderCounts stays parallel to folderNames. Example: three matching videos advance cnt to 4
     * and leave "3"; no match leaves the empty string.
     */
    private void addFolderCount(String s) {
        try {
            int j;
            int cnt = 1;
            String file_cnt = "";
            for (j = 0; j < allVideos.size(); j++) {
                if (s.equalsIgnoreCase(allVideos.get(j).getFolderName())) {
                    file_cnt = String.valueOf(cnt);
                    cnt = cnt + 1;
                }
            }
            folderCounts.add(file_cnt);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Finds the progress bar and shows it
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.pb_main);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation before locking the folder at the selected position
     *
     * @param position selected position of folder
     */
    private void showLockDialog(final int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Locking starts straight from this dialog; selection mode is not involved.
                    lockFolderAt(position);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Expects a JSON object whose "success" is "yes" and whose "data" array holds one string. That
     * string lists ads separated by "^^", and each ad holds its name, link and image separated by
     * "**". Example: "A**l1**i1^^B**l2**i2" gives two items, A and B. Any other success value
     * shows the generic error toast.
     */
    private void parseCustomAds(String res) {
        try {
            if (res != null && !res.isEmpty()) {
                // adList is replaced on every non-empty response, so entries from an earlier fetch
                // are dropped.
                adList = new ArrayList<>();
                JSONObject resObj = new JSONObject(res);
                if (resObj.getString("success").equalsIgnoreCase("yes")) {
                    JSONArray dataArray = resObj.getJSONArray("data");
                    String adDetails = dataArray.getString(0);
                    if (!adDetails.equalsIgnoreCase("")) {
                        String[] adEntries = adDetails.split(Pattern.quote("^^"));
                        for (String adEntry : adEntries) {
                            String[] arrayData = adEntry.split(Pattern.quote("**"));
                            AdItem adItem = new AdItem();
                            adItem.setLink(arrayData[1]);
                            adItem.setName(arrayData[0]);
                            adItem.setImage(arrayData[2]);
                            adList.add(adItem);
                        }
                    }
                } else {
                    showGenericError();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showGenericError();
        }
    }

    /**
     * Shows a snackbar asking for the storage permission
     */
    private void showPermissionSnackbar() {
        try {
            Snackbar snackbar = Snackbar.make(rootContainer, R.string.req_perm, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK requests the same two permissions with the same code, so the result comes
                    // back to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(HDMXPlayerMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
            });
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProperties(int position) {

    }

    /**
     * Explains the sdcard grant before the picker opens. Yes opens the tree picker and keeps the
     * pending flags for onSdCardAccessGranted. Cancel clears all three flags so no action resumes
     * later, then ends selection mode.
     */
    private void showSdCardHintDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder hintBuilder = new AlertDialog.Builder(this);
        TextView yesView = view.findViewById(R.id.tv_sdcard_hint_yes);
        TextView cancelView = view.findViewById(R.id.tv_sdcard_hint_cancel);
        hintBuilder.setView(view);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDocumentTree();
                sdCardHintDialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingSdCardLock = pendingSdCardDelete = pendingSdCardRename = false;
                sdCardHintDialog.dismiss();
                exitSelectionMode();
                Toast.makeText(HDMXPlayerMainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        sdCardHintDialog = hintBuilder.create();
        sdCardHintDialog.show();
    }

    /**
     * The toolbar menu button shows the main popup menu.
     */
    private void setupMenuButton() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }

    /**
     * Waits 1000 ms on the main thread before refreshing. It then hides the spinner shown by the
     * rename and reports success.
     */
    public void onFolderRenamed() {

        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshList();
                    progressBar.setVisibility(View.GONE);

                    AppUtils.showSnackbar(HDMXPlayerMainActivity.this, videoRecycler, "Folder is Renamed");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");

        }
    }

    /**
     * Returns the id of the first item whose path equals itemLocation exactly, or 0 when none
     * does.
     */
    public int findStoredId(ArrayList<VideoItem> requestedMediaList, String itemLocation) {
        for (VideoItem item : requestedMediaList) {
            if (item.getPath().equals(itemLocation)) {
                return item.getId();
            }
        }
        return 0;
    }

    /**
     * Walks the tree from segment index 3, as renameOnSdCard does, and deletes the document it
     * finds. The adapter and folder list are refreshed whenever the document was found, whether or
     * not the delete succeeded; the toast appears only on success.
     */
    public void deleteOnSdCard(Context con, Uri treeUri, String selectedPath) {
        try {
            DocumentFile mSdcard = DocumentFile.fromTreeUri(con, treeUri);
            File folder = new File(selectedPath);
            String delete_path = folder.getPath();
            String[] strArr = delete_path.split("\\/");
            int j = 3;
            while (j < strArr.length) {
                String value = strArr[j];
                if (mSdcard != null) {
                    mSdcard = mSdcard.findFile(value);
                }
                j++;
            }
            if (mSdcard != null) {
                if (mSdcard.delete()) {
                    Toast.makeText(HDMXPlayerMainActivity.this, selectedPaths.size() + " Video Is Deleted", Toast.LENGTH_SHORT).show();
                }
                folderAdapter.setSelectedPaths(selectedPaths);
                folderAdapter.notifyDataSetChanged();
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any long-pressed row enters selection mode, whatever its position.
     */
    @Override
    public void onItemLongClick(View v, int pos) {
        startSelectionMode();
    }

    /**
     * Requests one native ad for the given container. When it arrives, a small ad layout is
     * inflated, filled by populateNativeAdView and placed as the only child of the container. On
     * failure the ad card is hidden; the other overridden listener callback makes it visible.
     */
    public void loadNativeAd(final LinearLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(HDMXPlayerMainActivity.this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView admobView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateNativeAdView(unifiedNativeAd, admobView);
                adContainer.removeAllViews();
                adContainer.addView(admobView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().a();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptionsBuilder.a());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                ((CardView) findViewById(R.id.cv_native_ad)).setVisibility(View.GONE);
                Log.i("vpadmobnative", "onAdFailedToLoad: " + i);
            }

            @Override
            public void d() {
                super.d();
                ((CardView) findViewById(R.id.cv_native_ad)).setVisibility(View.VISIBLE);
            }
        });
        AdLoader adLoader = builder.a();
        adLoader.loadAd(new AdRequest.Builder().a());
    }

    /**
     * Receives the bottom sheet's choice as a state string together with a folder position, and
     * routes it to lock, properties, rename or delete; unknown states are ignored.
     */
    @Override
    public void onOptionSelected(String state, int pos) {
        try {
            if (state.equalsIgnoreCase("for_hide")) {
                showLockDialog(pos);
            } else if (state.equalsIgnoreCase("properties_main")) {
                showProperties(pos);
            } else if (state.equalsIgnoreCase("rename_main")) {
                showRenameDialog(pos, getFolderName(pos));
            } else if (state.equalsIgnoreCase("delete_main")) {
                confirmDelete(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Hides the file by renaming it with a leading dot
     *
     * @param file selected file of folder
     * @return whether the rename succeeded
     */
    public boolean hideFolder(File file) {
        File hideVideoFile = null;
        try {
            if (file.exists()) {
                // The dot-prefixed target and lockedPath are set only when the file exists.
                File hiddenFile = new File(file.getParent(), "." + file.getName());
                hideVideoFile = hiddenFile;
                lockedPath = hiddenFile.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
        return file.renameTo(hideVideoFile);
    }

    /**
     * Compares the first persisted grant's URI string with the one saved by saveSdCardUri. The
     * list must be non-empty, and each caller checks its size before calling.
     */
    public boolean isSdCardUriPersisted(List<UriPermission> persistable) {
        String persistPath = persistable.get(0).getUri().toString();
        String prefPath = prefs.getValidPath();
        if (persistPath.equals(prefPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches by the clicked view's id. The row's more button opens the bottom sheet with the
     * position and folder name. The folder card opens that folder's video list, and a search
     * result row opens the player on that video's path. The search branch indexes searchResults,
     * so it expects the position from the search adapter.
     */
    @Override
    public void onItemClick(View v, int pos) {
        try {
            if (v.getId() == R.id.img_row_more) {
                MainBottomSheet bottomSheet = new MainBottomSheet();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", pos);
                bundle.putString("name_file", folderNames.get(pos));
                bottomSheet.setArguments(bundle);
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            } else if (v.getId() == R.id.cv_roe_main) {
                // Selection mode is left before navigating, so the folder list is out of selection
                // state on return.
                exitSelectionMode();
                try {
                    String folderName = folderNames.get(pos);
                    Intent i = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerVideoList.class);
                    i.putExtra("FROM", "main_page");
                    i.putExtra("mName", folderName);
                    if (adList != null && !adList.isEmpty()) {
                        i.putParcelableArrayListExtra("ad_data", adList);
                    }
                    startActivity(i);
                    // The interstitial is shown after the list activity has started.
                    showAdmobInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.cv_row_videoList) {

                Intent i = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class);
                i.putExtra("FROM", "main_search");
                i.putExtra("video_url_search", searchResults.get(pos).getPath());
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Canonicalizes the path first, so symbolic links resolve to the real volume. Example:
     * /storage/emulated/0/Movies has parent /storage/emulated/0, which splits into ["", "storage",
     * "emulated", "0"] and gives "emulated". /storage/ABCD-1234/Movies gives "ABCD-1234", which
     * matches sdCardVolume.
     */
    public String getVolumeName(String file_path) {
        try {
            File file = (new File(file_path)).getCanonicalFile();
            String parentPath = file.getParent();
            // Third segment of the parent path, e.g. the storage volume name
            String[] split = parentPath.split(Pattern.quote("/"));
            volumeName = split[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException volumeName is not updated, so the volume from the previous call is
        // returned. Before any successful call it is null.
        return volumeName;
    }

    /**
     * Adds or removes the folder path at this position according to the check box state, moves the
     * count with it, and updates the count text.
     */
    public void onItemChecked(View view, int pos) {
        try {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                selectedPaths.add(folderPaths.get(pos));
                selectedCount++;
                updateSelectedCount(selectedCount);
            } else {
                selectedPaths.remove(folderPaths.get(pos));
                selectedCount--;
                updateSelectedCount(selectedCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Zero shows the fixed resource text, and any other count is formatted. Example: 3 gives "3
     * items selected", with the two spaces from the pattern.
     */
    public void updateSelectedCount(int count) {
        if (count == 0) {
            try {
                selectedCountText.setText(R.string.zero_item);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            }
        } else selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
    }

    /**
     * Native method that supplies the custom ads URL used by fetchCustomAds.
     */
    public native String getAPIKeyCustomAd();

    /**
     * For a successful tree picker result (code 99), an sdcard URI is saved first and then the
     * pending action resumes. The order matters because a resumed rename reads that URI back from
     * preferences. Any other tree shows a prompt and reopens the picker, so the picker returns
     * until the sdcard is picked or the user cancels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            if (data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    if (uriChecker.isSdCardUri(treeUri)) {
                        saveSdCardUri(data);
                        onSdCardAccessGranted(treeUri);
                    } else {
                        AppUtils.showSnackbar(HDMXPlayerMainActivity.this, videoRecycler, "Please select SDCARD");
                        openDocumentTree();
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 100) {
                Settings.System.canWrite(this);
            }
        }
    }

    /**
     * Back first leaves selection mode, then pops the settings fragment if one is on the back
     * stack, and only then closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (actionModeLayout.getVisibility() == View.VISIBLE) {
            exitSelectionMode();
            return;
        }
        try {
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();

                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads start loading before the permission check, so they load even while storage access is
     * pending. When read permission is already held, the full startup runs here and
     * permissionGranted is set. Otherwise the permission request is made, and startup waits for
     * onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_main);
        loadFacebookInterstitial();
        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));

        try {
            initRootContainer();
            // This duplicates initAfterPermission, which runs when permission is granted later.
            if (hasStoragePermission()) {
                createNotificationDialog();
                createAppFolder();
                AppUtils.isNetworkAvailable(this);
                permissionGranted = true;
                initProgressBar();
                historyStore = new LockedFolderStore(this);
                hasLoaded = false;
                initToolbar();
                initViews();
                initData();
                setupMenuButton();
                setupClickListeners();
                loadVideos();
                setupFolderList();
                updatePlayerBar();
                removeMissingStoredVideos();
                setupSwipeRefresh();
                detectSdCardRoot();
                setupSearch();
                setupViewToggle();
            } else {
                permissionGranted = false;
                requestStoragePermission();
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Some Error Occurs");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the interstitial reference when the activity is destroyed.
        if (fbInterstitial != null) {
            fbInterstitial = null;
        }
    }

    /**
     * Handles both popup menus. Properties and share act on the videos whose parent folder path is
     * in selectedPaths. The select item starts selection mode, and the settings item opens the
     * settings fragment. Unknown items return false, so the menu does not treat them as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list_action_properties: {
                // The ticked folders, their videos and total size, in the video list's multi dialog.
                int videoCount = 0;
                long totalSize = 0;
                // Example: two ticked folders holding 3 and 4 videos show "2 folders, 7 videos",
                // along with their summed file lengths formatted as a size.
                for (FolderItem video : allVideos) {
                    if (selectedPaths.contains(String.valueOf(new File(video.getPath()).getParentFile()))) {
                        videoCount++;
                        totalSize += new File(video.getPath()).length();
                    }
                }
                View propertiesView = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
                propertiesView.findViewById(R.id.ll_propDialog_video).setVisibility(View.GONE);
                propertiesView.findViewById(R.id.ll_proDiaMul_layout).setVisibility(View.VISIBLE);
                ((TextView) propertiesView.findViewById(R.id.tv_propDialogMultiple_title)).setText(R.string.prop_multi_dialog);
                ((TextView) propertiesView.findViewById(R.id.tv_propDialMultiValueContain)).setText(MessageFormat.format("{0} folders, {1} videos", selectedPaths.size(), videoCount));
                ((TextView) propertiesView.findViewById(R.id.tv_propDialMultiValueSize)).setText(Formatter.formatFileSize(this, totalSize));
                new AlertDialog.Builder(this).setView(propertiesView).setPositiveButton(R.string.ok, null).create().show();
                break;
            }
            case R.id.action_list_action_share: {
                // Shares the videos of the ticked folders through FileProvider, as the video list does.
                try {
                    // Each video file becomes a content URI under the authority made of the
                    // package name plus ".provider". getUriForFile throws when no provider
                    // matches, and the catch below turns that into a toast.
                    ArrayList<Uri> files = new ArrayList<>();
                    for (FolderItem video : allVideos) {
                        if (selectedPaths.contains(String.valueOf(new File(video.getPath()).getParentFile())))
                            files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(video.getPath())));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                }
                break;
            }
            case R.id.action_main_: {
                startSelectionMode();
                break;
            }
            case R.id.action_main_settings: {
                try {
                    openSettings();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                }
                return true;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * grantResults[0] and [1] refer to write and read, in the order requested. A write grant only
     * creates the app folder, while a read grant starts the deferred startup through
     * initAfterPermission. When a rationale is due for any permission, the snackbar offers to ask
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == permissionRequestCode) {
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showPermissionSnackbar();
                    }
                }
                if (requestCode == permissionRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createAppFolder();
                }
                if (requestCode == permissionRequestCode && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    createNotificationDialog();
                    permissionGranted = true;
                    initAfterPermission();
                }
            } else {
                // Results with other request codes are only counted; the snackbar appears for the
                // first one.
                permissionDenyCount++;
                if (permissionDenyCount == 1) {
                    showPermissionSnackbar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * A new admob interstitial starts loading on every resume. The first resume after onCreate
     * only sets hasLoaded, since startup has just built the player bar. Later resumes refresh the
     * bar unless a search is open or permission is missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAdmobInterstitial(this);
        try {
            if (!hasLoaded) {
                hasLoaded = true;
            } else {
                if (!searching && permissionGranted)
                    updatePlayerBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the selection count, the list and the toolbar. It must run after any code that still
     * reads selectedPaths, such as a lock or a delete.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        selectionMode = false;
        selectedCountText.setText(R.string.zero_item);
        mainLayout.setVisibility(View.VISIBLE);
        actionModeLayout.setVisibility(View.GONE);
        selectedPaths.clear();
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * When an sdcard is reported, takes the last storage root as the sdcard and keeps its volume
     * segment in sdCardVolume, which lock, rename and delete compare against.
     */
    public void detectSdCardRoot() {
        try {
            if (AppUtils.isSdCardAvailable(this)) {
                String[] roots = getStorageRoots(this);
                String sdcardRoot = roots[roots.length - 1];
                // Uses the same index-2 rule as getVolumeName, so both produce comparable volume
                // names. Example: "/storage/ABCD-1234" gives "ABCD-1234". sdCardVolume stays null
                // when no sdcard is reported.
                String[] segments = sdcardRoot.split(Pattern.quote("/"));
                sdCardVolume = segments[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Rescans storage into allVideos and rebuilds the three parallel folder lists. Videos whose
     * file no longer exists are dropped first. Folders are then collected in first-seen order by
     * case-insensitive folder name, each taking its path from the parent of its first video, and
     * the counts are added last.
     */
    public void loadVideos() {
        try {
            allVideos.clear();
            folderNames.clear();
            folderPaths.clear();
            folderCounts.clear();
            progressBar.setVisibility(View.VISIBLE);
            VideoScanner scanner = new VideoScanner();
            scanner.scanVideos(this, allVideos);
            for (int i = 0; i < allVideos.size(); i++) {
            }
            // Stepping i back after a removal rechecks the element that shifted into its slot.
            for (int i = 0; i < allVideos.size(); i++) {
                if (!new File(allVideos.get(i).getPath()).exists()) {
                    allVideos.remove(i);
                    i = i - 1;
                }
            }
            for (int j = 0; j < allVideos.size(); j++) {
                int i;
                // The inner loop stops at the first name that matches ignoring case, and reaching
                // the end means the folder is new. Example: videos in Camera, camera and Clips
                // give two folders, Camera and Clips.
                for (i = 0; i < folderNames.size() && !folderNames.get(i)
                        .equalsIgnoreCase(allVideos.get(j).getFolderName()); i++) {
                }
                if (i == folderNames.size()) {
                    folderNames.add(allVideos.get(j).getFolderName());
                    folderPaths.add(String.valueOf(new File(allVideos.get(j).getPath()).getParentFile()));
                }
            }
            // Counts are added only after every name exists, which keeps folderCounts aligned with
            // folderNames index by index.
            for (String s : folderNames) {
                addFolderCount(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Posts the reload to the swipe layout's queue, so it runs on the main thread after the
     * current work. The spinner is set for the length of the synchronous reload.
     */
    public void refreshList() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                reloadFolders();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Wires the open, clear and back buttons of the search bar. Clearing empties the input, and
     * while the input has focus the watcher then lists every video.
     */
    public void setupSearch() {
        try {
            openSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearch();
                }
            });
            searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.setText("");
                }
            });
            searchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSearch();
                }
            });
            setupSearchWatcher();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

}
