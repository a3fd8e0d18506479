/*
 * Plays a list of local videos, or one opened file, full screen. parseIntent picks the source,
 * initPlayer builds exoPlayer from videoList, and startPlaybackAtCurrent starts each item, resumes
 * it, or asks through ResumeDialog, depending on the stored played percent. progressUpdater copies
 * the player's O() value and getDuration() into AppPreferences every 1000 ms while it runs.
 * saveHistory writes O() and the played percent to LockedFolderStore on back, next and previous.
 * Swipes on the player view change brightness or volume, long horizontal ones call rewind or
 * fastForward, and taps toggle the controls; onStop releases the player after saveResumeState
 * keeps its window, position and play state.
 */
package media.tool.saxvideoplayer.activity;

import a3.h_2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import c3.k_2;
import c3.o_2;
import c3.q_2;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.classes.HDMXPlayerFloatingService;
import media.tool.saxvideoplayer.classes.MediaPathResolver;
import media.tool.saxvideoplayer.util.AppUtils;

import p2.p_2;
import p2.t_2;
import p2.w_2;

import database.LockedFolderStore;
import models.VideoItem;

import w1.a0_2;
import w1.j0_2;
import w1.l_2;

import app.dialogs.ResumeDialog;


/**
 * Implements the touch, popup-menu and ResumeDialog click and dismiss interfaces itself, so those
 * callbacks share the fields below with the lifecycle methods. Flags such as pendingRestore,
 * isSwitchingVideo, isFromPopup, isRestoring and startFromBeginning carry a decision from one
 * callback to the next.
 */
@SuppressLint("WrongConstant")
public class HDMXPlayerPlayer extends AppCompatActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, ResumeDialog.ResumeClickListener, ResumeDialog.ResumeDismissListener {

    /**
     * Null before initPlayer and after releasePlayer. Many handlers test for null first, and the
     * null set by releasePlayer is what makes onResume call initPlayer again.
     */
    private j0_2 exoPlayer;
    /**
     * Per-url history store: startPlaybackAtCurrent and resumeFromSavedPosition read it, and
     * saveHistory writes it.
     */
    private LockedFolderStore videoDatabase;
    /**
     * Preference store that outlives the activity: last list, index, position, title, brightness,
     * resume default and screen setting.
     */
    private AppPreferences playerSettings;
    private PlayerView playerView;
    private ImageButton nextButton;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton fullscreenButton;
    private ImageButton orientationButton;
    private LinearLayout controlsLayout;
    private TextView durationText;
    private TextView positionText;
    private SeekBar progressSeek; //seekbar
    /**
     * Replaced by parseIntent, or by a one-item list in initPlayer for an external file. Its
     * indexes are the ones currentIndex, selectedIndex and the player's M() value refer to.
     */
    private ArrayList<VideoItem> videoList; //this will contain videos
    private h_2 trackSelector;
    private AudioManager audioManager;
    /**
     * Set only in the no-extras path of parseIntent, from AppPreferences. onDismissed reads it
     * while pendingRestore is still true.
     */
    private long savedPositionMs;// this will store position of played video
    /**
     * Recomputed by progressUpdater on each tick and stored by saveHistory next to the position.
     */
    private int playedPercent;// percentage of the video that has been played
    private String resolvedPath;
    /**
     * Path of a single video from a view intent or a search result. It is the item's database key
     * and the source of its title.
     */
    private String externalVideoUrl;
    /**
     * Stays -1 until the size listener in detectVideoOrientation runs; applyOrientationSetting
     * acts only on 0 or 1.
     */
    private int videoOrientation = -1;
    /**
     * Set by the d(eventTime, sessionId) callback of the second listener in attachPlayerListeners
     * and passed to the equalizer; it is 0 until that callback runs.
     */
    private int audioSessionId;
    private LinearLayout brightnessContainer;
    private ProgressBar brightnessSlider;
    private LinearLayout brightnessCenterLayout;
    private TextView brightnessPercText;
    private Display display;
    private Point screenSize;
    private TextView scaleText;
    /**
     * savedWindowIndex, savedPosition and wasPlayingBeforeStop are written together by
     * saveResumeState and resetResumeState. initPlayer applies them only when savedWindowIndex is
     * not -1.
     */
    private int savedWindowIndex;
    private long savedPosition;
    private boolean wasPlayingBeforeStop;
    /**
     * The fullscreen button increments this before applyResizeMode reads it, so the first tap
     * selects mode 1.
     */
    private int scaleModeIndex = 0;
    private ImageButton lockButton;
    private ImageButton unlockButton;
    private LinearLayout topLayout;
    private LinearLayout volumeContainer;
    private TextView titleText;
    private ProgressBar volumeProgress;
    private ImageView volumeCenterIcon;
    private LinearLayout volumeCenterContainer;
    private TextView volumeCenterText;
    /**
     * Tag for the two orientation log lines.
     */
    private String logTag = "zzz";
    private Handler playbackHandler;
    private ImageView moreButton;
    private ImageView backButton;
    private ArrayList<VideoItem> historyList;
    /**
     * True for a file from a view intent or the search screen. saveHistory sets it back to false,
     * so any later saveHistory call takes the list branch.
     */
    private boolean isExternalVideo;
    /**
     * Set by playNext and playPrevious so the next resumeFromSavedPosition takes its position from
     * the database; it is cleared there.
     */
    private boolean isSwitchingVideo;
    private ProgressBar loadingProgress;
    /**
     * Fresh copy of the history rows, reloaded on every startPlaybackAtCurrent call.
     */
    private ArrayList<VideoItem> historyListCache;
    /**
     * 0 means findVideoIdByUrl found no row for the url; startPlaybackAtCurrent then treats the
     * video as unwatched.
     */
    private int currentVideoId;
    private int screenOrientation;
    private boolean screenLocked;
    /**
     * Pixel height from the resource metrics. It is the divisor in every swipe-to-value conversion
     * in onTouch.
     */
    private float screenHeight;
    /**
     * Pixel width of the default display; half of it separates the brightness side from the volume
     * side.
     */
    private int screenWidth;
    private InterstitialAd interstitialAd;
    private ProgressDialog adProgressDialog;
    private RelativeLayout rootLayout;
    /**
     * Set when the resume option is taken; onDismissed checks it and skips its own start.
     */
    private boolean isRestoring;
    private AlertDialog exitDialog;
    /**
     * Marks a launch from the popup path, so the next resumeFromSavedPosition reads the database
     * position; it is cleared there.
     */
    private boolean isFromPopup;
    /**
     * Mirrors the resume dialog's check box. When true, the button pressed is also stored as the
     * default.
     */
    private boolean rememberChoice;
    /**
     * Index that saveHistory and the state listener use. It is set from the intent together with
     * currentIndex, and afterwards from the player's M() value.
     */
    private int selectedIndex;
    private boolean isPrivateList = false;
    /**
     * Set by the start button of the resume dialog so onDismissed does not start playback a second
     * time.
     */
    private boolean startFromBeginning;
    /**
     * Set when the overlay settings screen opens; onResume clears it and checks whether the
     * permission was granted.
     */
    private boolean overlayPermissionRequested;
    /**
     * True only for a launch with no extras. Whichever of onDismissed and resumeFromSavedPosition
     * runs first clears it and uses the position kept in preferences.
     */
    private boolean pendingRestore = false;
    /**
     * Index into videoList of the item being started. playNext and playPrevious move it, and the
     * automatic-transition callback sets it to the player's M() value.
     */
    private int currentIndex;
    private boolean menuOpened;
    /**
     * Set only by applyOrientationSetting for the automatic screen setting. While it is true, taps
     * never show the orientation button.
     */
    private boolean autoRotate;
    /**
     * Chosen on ACTION_DOWN by which half of the screen was touched; exactly one of the pair is
     * true during a gesture.
     */
    private boolean volumeGestureMode;
    private boolean brightnessGestureMode;
    /**
     * Latched during ACTION_MOVE once a vertical swipe starts on that side, and reset on every
     * ACTION_DOWN.
     */
    private boolean isBrightnessSwiping;
    private boolean isVolumeSwiping;
    /**
     * Set when the orientation button is tapped. The sensor listener clears it when its recorded
     * orientation changes while the screen is unlocked.
     */
    private boolean orientationOverride;
    /**
     * Queue for the delayed control-hiding runnables. It is kept separate so cancelHideControls
     * can clear them without touching other handlers.
     */
    private Handler hideHandler;
    private SensorEventListener orientationListener;
    /**
     * touchDownX/Y feed the 80 px swipe threshold, while touchStartX/Y feed deltaX/Y and the
     * release distances. Both pairs are set on the same ACTION_DOWN.
     */
    private float touchDownX;
    private float touchDownY;
    private String orientationSetting;
    /**
     * Acts on two focus changes only. Regaining focus calls a(1.0F) and resumePlayback, and a
     * can-duck loss calls a(0.2F); a transient or permanent loss leaves the player untouched.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (exoPlayer != null) {
                    exoPlayer.a(1.0F);
                    resumePlayback();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (exoPlayer != null) {
                    exoPlayer.a(0.2F);
                }
            }
        }
    };
    /**
     * Played percent stored for the current item. startPlaybackAtCurrent reads it once to choose
     * between starting, resuming and asking.
     */
    private long savedPlayedPercent;
    /**
     * Wall-clock time of ACTION_DOWN; a release within 150 ms of it counts as a tap.
     */
    private long touchDownTime;
    /**
     * elapsedRealtime of the last tap; another tap within 2000 ms of it takes the double-tap
     * branch.
     */
    private long lastTapTime = 0;
    private float touchStartX;
    private float touchStartY;
    private long deltaX;
    private long deltaY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Stream volume index at the start of a volume swipe. Every move is applied relative to this
     * value, not to the previous move.
     */
    private int initialVolume;
    /**
     * Brightness on a 0–255 scale at the start of a brightness swipe, taken from the system
     * setting or from the window value times 255.
     */
    private float initialBrightness;
    private int systemBrightness;
    /**
     * Starts at -1, which matches no index, so the first automatic transition counts as a change.
     */
    private int lastIndex = -1;
    /**
     * Set by initMediaFactories and read by buildMediaSource for every source.
     */
    private k_2.a_2 dataSourceFactory;
    /**
     * Runs on the seek bar's message queue and reposts itself every 1000 ms while exoPlayer.B()
     * holds. Once that check fails the loop ends, until the STATE_READY branch of the state
     * listener posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (exoPlayer != null) {
                    if (progressSeek != null && exoPlayer.B()) {
                        long duration = exoPlayer.getDuration();
                        long currentPosition = exoPlayer.O();// current position in milliseconds
                        // The O() value is kept in AppPreferences on each tick so a launch with no
                        // extras can read it back through getVideoCurrent in parseIntent.
                        playerSettings.setVideoCurrent(currentPosition);
                        positionText.setText(formatTime(currentPosition));
                        durationText.setText(formatTime(duration));
                        // The seek bar's max is set from getDuration() in the STATE_READY branch.
                        // User drags send the progress back through a(long) in the seek bar
                        // listener.
                        progressSeek.setProgress((int) exoPlayer.O());
                        playerSettings.setVideoTotal(formatTime(duration));
                        playerSettings.setVideoDuration(formatTime(currentPosition));
                        // Example: 90 500 ms of 300 000 ms gives 90 / 300 * 100 = 30.
                        playedPercent = calculatePlayedPercent(currentPosition, duration);
                    }
                    if (exoPlayer.B()) {
                        // Posting through the seek bar's handler keeps every tick on the UI thread
                        // that owns the views it updates.
                        progressSeek.postDelayed(progressUpdater, 1000); // update each second
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
            }
        }
    };

    /**
     * Opens the file with a framework MediaPlayer only to learn its width and height, then applies
     * the orientation setting from the size listener and releases the MediaPlayer.
     */
    public void detectVideoOrientation(String videoPath) {
        MediaPlayer mp = new MediaPlayer();
        try {
            // A bad path or unreadable file throws from setDataSource or prepare. The catch
            // releases the MediaPlayer, and videoOrientation keeps its old value.
            mp.setDataSource(videoPath);
            mp.prepare();
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // A square frame counts as horizontal, since only width < height selects 1.
                    if (width < height) {
                        videoOrientation = 1; // Vertical
                    } else {
                        videoOrientation = 0; // Horizontal
                    }
                    applyOrientationSetting();
                    // The MediaPlayer is released inside its own size callback, so it stays open
                    // until a size is reported.
                    mp.release();
                }
            });

        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /**
     * Both times are cut to whole seconds before dividing, and the result is truncated. For
     * example, 59 999 ms of 120 000 ms gives 59 / 120 * 100 = 49.17, returned as 49.
     */
    public int calculatePlayedPercent(long currentMs, long totalMs) {
        double played = 0.0;
        int currentSec = (int) (currentMs / 1000);// setting time in seconds
        int totalSec = (int) (totalMs / 1000);// set duration in seconds
        played = ((double) currentSec / (double) totalSec) * 100;// calculating actual duration in percent
        return Double.valueOf(played).intValue();// return the integral value
    }

    /**
     * Example: 3 725 000 ms splits into 1 hour, a 125 000 ms remainder, 2 minutes and 5 seconds,
     * giving 1:2:05; 65 000 ms gives 1:05. Minutes are not zero-padded, even after an hour part.
     */
    public String formatTime(long millis) {
        // formats the time as m:ss, with a leading hour part only when it is at least one hour
        int hours = (int) (millis / 3600000);
        long remainingMillis = millis % 3600000;
        // The cast applies to remainingMillis before the division; the value is below 3 600 000,
        // so it fits an int.
        int minutes = (int) remainingMillis / 60000;
        int seconds = (int) (remainingMillis % 60000 / 1000);
        String output = hours > 0 ? hours + ":" : "";
        output += minutes + ":";
        output += seconds < 10 ? "0" + seconds : "" + seconds;
        return output;
    }

    /**
     * Runs when the resume dialog closes. If neither button has already started playback, playback
     * starts here: at savedPositionMs after a launch with no extras, otherwise at C.TIME_UNSET for
     * the same index.
     */
    @Override
    public void onDismissed(String value) {
        try {
            if (!isRestoring && !startFromBeginning) {
                if (pendingRestore) {
                    pendingRestore = false;
                    if (exoPlayer == null) return;
                    // savedPositionMs is the preference position parseIntent read, and it belongs
                    // to the currentIndex read alongside it.
                    exoPlayer.a(currentIndex, savedPositionMs);
                    resumePlayback();
                } else {
                    if (exoPlayer == null) return;
                    // C.TIME_UNSET is Long.MIN_VALUE + 1, the same position value
                    // resetResumeState and saveResumeState use when no position is kept.
                    exoPlayer.a(currentIndex, C.TIME_UNSET);
                    resumePlayback();
                }
                // startPlaybackAtCurrent hid the root view before asking; it becomes visible again
                // once playback starts.
                rootLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084 is the request code requestOverlayPermission uses when it opens the overlay
        // settings screen.
        if (requestCode == 2084) {
            if (resultCode == RESULT_OK) {
                startFloatingPlayer();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The save runs after super but still finds exoPlayer set, because releasePlayer runs only
        // later, in onStop.
        super.onBackPressed();
        saveHistory();
    }

    @Override
    public void onClicked(View v) {
        try {
            if (v.getId() == R.id.tv_res_resume_dialog) {
                // Storing resume as the default makes startPlaybackAtCurrent call
                // resumeFromSavedPosition directly for later partly watched videos, with no
                // dialog.
                if (rememberChoice) {
                    playerSettings.setDefault("resume");
                }
                resumeFromSavedPosition();
            } else if (v.getId() == R.id.tv_start_resume_dialog) {
                if (rememberChoice) {
                    playerSettings.setDefault("start");

                }
                // Set before seekAndPlay so that onDismissed, when the dialog then closes, does
                // not start playback again.
                startFromBeginning = true;
                seekAndPlay(currentIndex, C.TIME_UNSET);

            } else if (v.getId() == R.id.cb_resume_dialog) {
                // The check box only records the choice; nothing is stored until one of the two
                // buttons is pressed.
                CheckBox chkBoxRemember = (CheckBox) v;
                if (chkBoxRemember.isChecked()) {
                    rememberChoice = true;
                } else {
                    rememberChoice = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_player);
        // loadInterstitialAd sits outside the try below, so an exception from it is not caught
        // here.
        loadInterstitialAd();
        // Order matters. bindViews and initFields supply the views and stores every later step
        // reads, and parseIntent fills videoList before onStart or onResume build the player.
        // resetResumeState leaves savedWindowIndex at -1, so the first initPlayer takes the
        // fresh-start path.
        try {
            loadSystemBrightness();
            requestAudioFocus();
            initScreenSize();
            bindViews();
            initFields();
            applySavedBrightness();
            hideOrientationButtonIfAuto();
            updateBrightnessSlider();
            parseIntent();
            setupPlayerListeners();
            registerOrientationSensor();
            resetResumeState();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }


    }

    /**
     * Linear scan that returns the first matching item's id. 0 doubles as not found, and
     * startPlaybackAtCurrent reads it as no history.
     */
    public int findVideoIdByUrl(ArrayList<VideoItem> videoItems, String targetUrl) {
        int videoId = 0;
        for (VideoItem item : videoItems) {
            // Items with a null url are skipped, as in saveHistory.
            if (item.getUrl() != null && item.getUrl().equals(targetUrl)) {
                videoId = item.getId();
                return videoId;
            }
        }
        return videoId; // URL not found
    }

    /**
     * releasePlayer does nothing here when onStop has already released and cleared the player.
     * The orientation sensor and audio focus taken in onCreate are given back here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(orientationListener);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles three menu ids: popup playback behind the overlay check, sharing the file, and
        // the equalizer. Other ids return false.
        switch (item.getItemId()) {
            case R.id.action_others:
                requestOverlayPermission();
                return true;
            case R.id.action_share:
                shareVideo();
                return true;
            case R.id.action_audio:
                openEqualizer();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The play and pause buttons swap even when no player exists; the player is touched only
        // when it exists and B() reports true.
        pausePlayback();
    }

    @Override
    public void onRestart() {
        super.onRestart();


    }

    /**
     * On values of Util.SDK_INT up to 23 the player is built here; above 23 it is built in onStart, and
     * here only when none exists yet.
     */
    @Override
    public void onResume() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) {
            initPlayer();
        }

        // Checked on return from the overlay settings screen that requestOverlayPermission opened.
        if (overlayPermissionRequested) {
            overlayPermissionRequested = false;
            // Below VERSION_CODES.M this branch never runs, because requestOverlayPermission sets
            // the flag only at or above that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                startFloatingPlayer();
            } else {
                Toast.makeText(HDMXPlayerPlayer.this, "not granted", Toast.LENGTH_SHORT).show();
            }
        }


        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above VERSION_CODES.M the player is built here. onResume then skips initPlayer, unless
        // initPlayer returned early and left exoPlayer null.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // releasePlayer first stores window, position and play state through saveResumeState; the
        // next onStart or onResume rebuilds the player from them.
        releasePlayer();

    }

    @Override// player gestures: vertical swipes change brightness or volume, horizontal swipes seek, taps toggle controls
    public boolean onTouch(View v, MotionEvent event) {
        try {
            float x = event.getX();//The coordinates of the event on the screen, this is in x axis.
            float y = event.getY();//The coordinates of the event on the screen, this is in y axis.
            int eventAction = event.getAction();//The kind of action being performed from user
            switch (eventAction) {

                // Starts a new gesture: it records the time, stores the start point in both pairs
                // and picks the side from x.
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = Calendar.getInstance().getTimeInMillis();
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    touchDownX = x;
                    touchDownY = y;
                    isVolumeSwiping = false;
                    isBrightnessSwiping = false;
                    // right half of the screen controls volume, the rest brightness
                    if (event.getX() > screenWidth / 2) {
                        brightnessGestureMode = false;
                        volumeGestureMode = true;
                    } else {
                        brightnessGestureMode = true;
                        volumeGestureMode = false;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // deltaX and deltaY are measured from touchStart and dx and dy from touchDown.
                    // Both were set to the same point, so the two pairs differ only by the
                    // rounding up.
                    deltaX = (long) Math.ceil(event.getX() - touchStartX);
                    deltaY = (long) Math.ceil(event.getY() - touchStartY);
                    float dy = y - touchDownY;
                    float dx = x - touchDownX;
                    float absDx = Math.abs(dx);
                    float absDy = Math.abs(dy);

                    // A swipe mode latches only while movement is within 80 px on both axes and
                    // more vertical than horizontal. Once latched, it holds until the next
                    // ACTION_DOWN, so later, larger moves keep adjusting the same value.
                    if (!isVolumeSwiping && !isBrightnessSwiping && !(absDx > 80.0F) && absDy <= 80.0F
                            && Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (brightnessGestureMode) {
                            isBrightnessSwiping = true;
                            WindowManager.LayoutParams attributes = getWindow().getAttributes();
                            // A negative window brightness means the window follows the system, so
                            // the system setting (0–255) is read instead. If that setting is
                            // missing, initialBrightness keeps its previous value.
                            if (attributes.screenBrightness < 0) {
                                try {
                                    initialBrightness = Settings.System.getInt(
                                            HDMXPlayerPlayer.this.getContentResolver(),
                                            Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                initialBrightness = attributes.screenBrightness * 255;
                            }
                        } else if (volumeGestureMode) {
                            isVolumeSwiping = true;
                            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                    if (isBrightnessSwiping) {
                        dy = -dy;
                        // Upward drags become positive after the sign flip. Example: on a 1920 px
                        // screen, a 320 px upward drag gives 320 * 255 * 3 / 1920 = 127; starting
                        // from 100, the target is 227 / 255, about 0.89.
                        int change = (int) (dy * 255 * 3 / screenHeight);
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        float changeValue = change;
                        // The low end is clamped to 0.01 rather than 0.
                        if ((initialBrightness + changeValue) / 255 >= 1) {
                            attributes.screenBrightness = 1;
                        } else if ((initialBrightness + changeValue) / 255 <= 0) {
                            attributes.screenBrightness = 0.01f;
                        } else {
                            attributes.screenBrightness = (initialBrightness + changeValue) / 255;
                        }
                        // Stored as change//start, the format restoreBrightness splits when the
                        // remember-brightness setting applies it on a later launch.
                        playerSettings.setLastBright(String.valueOf(change) + "//" + initialBrightness);// save var
                        brightnessContainer.setVisibility(View.VISIBLE);
                        brightnessCenterLayout.setVisibility(View.VISIBLE);
                        getWindow().setAttributes(attributes);
                        // The label is computed separately from the window value. For the example
                        // above, 100 * 100 / 255 = 39.2 plus 320 * 3 * 100 / 1920 = 50 gives 89,
                        // which is then clamped to 1–100.
                        int brightnessPercent = (int) ((initialBrightness * 100 / 255) + (dy * 3 * 100 / screenHeight));
                        if (brightnessPercent > 100) {
                            brightnessPercent = 100;
                        } else if (brightnessPercent < 1) {
                            brightnessPercent = 1;
                        }
                        brightnessSlider.setProgress(brightnessPercent);
                        brightnessPercText.setText(MessageFormat.format(" {0}", brightnessPercent));
                    }
                    if (isVolumeSwiping) {
                        volumeCenterContainer.setVisibility(View.VISIBLE);
                        float change = -dy;
                        int maxStreamMusicValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // The volume is set relative to initialVolume. With a maximum index of 15
                        // on a 1920 px screen, a 320 px upward drag adds 15 * 320 * 3 / 1920 = 7
                        // steps.
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, initialVolume + (int) (maxStreamMusicValue * change * 3 / screenHeight), 0);
                        // initialVolume * 100 / max is integer division, so an index of 5 out of
                        // 15 contributes 33 before the drag part is added.
                        int volumePercent = (int) ((initialVolume * 100 / maxStreamMusicValue) + (change * 3 * 100 / screenHeight));
                        volumeContainer.setVisibility(View.VISIBLE);

                        if (volumePercent > 100) {
                            volumePercent = 100;
                        } else if (volumePercent < 0) {
                            volumePercent = 0;
                        }
                        if (volumePercent < 1) {
                            volumeCenterIcon.setImageResource(R.drawable.ic_volume_mute);
                            volumeCenterText.setVisibility(View.GONE);

                        } else if (volumePercent >= 1) {
                            volumeCenterIcon.setImageResource(R.drawable.ic_volume);
                            volumeCenterText.setVisibility(View.VISIBLE);

                        }
                        // The clamped percent, 0 to 100, goes to a(float), the same method the
                        // audio focus listener calls with 1.0F and 0.2F.
                        exoPlayer.a((float) volumePercent);
                        volumeCenterText.setText(MessageFormat.format(" {0}", volumePercent));
                        volumeProgress.setProgress(volumePercent);

                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // A positive dX means the finger ended left of where it started, and the
                    // branch below then calls rewind.
                    final float dX = touchStartX - lastTouchX;
                    float dY = touchStartY - lastTouchY;
                    long millisDiff = Calendar.getInstance().getTimeInMillis() - touchDownTime;
                    brightnessContainer.setVisibility(View.GONE);
                    brightnessCenterLayout.setVisibility(View.GONE);
                    volumeCenterContainer.setVisibility(View.GONE);
                    volumeContainer.setVisibility(View.GONE);

                    // A release counts as a tap only when movement was not mostly horizontal and
                    // the touch lasted under 150 ms. Longer vertical swipes end here with no
                    // further action.
                    if (Math.abs(dX) <= (Math.abs(dY))) {
                        if (millisDiff < 150) {
                            // Applies within 2000 ms of the last tap. The only difference from a
                            // single tap is that pending auto-hide callbacks are cleared first.
                            if (SystemClock.elapsedRealtime() - lastTapTime < 2000) {
                                // Handle double tap
                                cancelHideControls();
                                if (areControlsVisible()) {
                                    controlsLayout.setVisibility(View.GONE);
                                    topLayout.setVisibility(View.GONE);
                                    orientationButton.setVisibility(View.GONE);
                                } else {
                                    if (!screenLocked) {
                                        controlsLayout.setVisibility(View.VISIBLE);
                                        topLayout.setVisibility(View.VISIBLE);
                                        if (!autoRotate) {
                                            orientationButton.setVisibility(View.VISIBLE);
                                        }
                                        hideControlsDelayed();
                                    }
                                }
                            } else {
                                // Handle single tap
                                if (areControlsVisible()) {
                                    controlsLayout.setVisibility(View.GONE);
                                    topLayout.setVisibility(View.GONE);
                                    orientationButton.setVisibility(View.GONE);
                                } else {
                                    if (!screenLocked) {
                                        controlsLayout.setVisibility(View.VISIBLE);
                                        topLayout.setVisibility(View.VISIBLE);
                                        if (!autoRotate) {
                                            orientationButton.setVisibility(View.VISIBLE);
                                        }
                                        hideControlsDelayed();
                                    }
                                }
                            }
                            // Updated after every tap, double or single. So three quick taps give
                            // one single tap followed by two double taps.
                            lastTapTime = SystemClock.elapsedRealtime();

                        }

                    } else if (Math.abs(dX) > 160.0F) {
                        if (dX > 0) {
                            rewind();
                        } else {
                            fastForward();
                        }

                    }
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }
        return true;
    }

    /**
     * Stores the player's O() value and playedPercent under the current item's url through
     * updateVideo. The url comes from selectedIndex for internal lists and from externalVideoUrl
     * otherwise.
     */
    private void saveHistory() {
        try {
            historyList = videoDatabase.getVideos();
            VideoItem video = new VideoItem();
            Integer isMarked = Integer.valueOf(1);

            if (!isExternalVideo) {
                // selectedIndex must be a valid index into videoList here; the state listener
                // keeps it equal to the player's M() value.
                if (exoPlayer == null || videoList == null || videoList.isEmpty()) return;
                for (VideoItem item : historyList) {// checking video avilable or it is new
                    if (item.getUrl() == null) continue;
                    if (item.getUrl().equals(videoList.get(selectedIndex).getUrl())) {
                        video.setUrl(videoList.get(selectedIndex).getUrl());// video url
                        video.setPosition(exoPlayer.O());// currently played duration
                        video.setId(item.getId());// video id
                        video.setPlayedPercent(playedPercent);// calculated played percent
                        break;
                    }
                }
                videoDatabase.updateVideo(videoList.get(selectedIndex).getUrl(),// using update query
                        exoPlayer.O(),// current position in milli seconds
                        playedPercent);// currently played percent

            } else {
                // Clearing the flag sends any later call down the list branch.
                isExternalVideo = false;// now assigning it to false
                for (VideoItem item : historyList) {// checking video avilable or it is new
                    if (item.getUrl() == null) continue;
                    if (item.getUrl().equals(externalVideoUrl)) {
                        video.setUrl(externalVideoUrl);// video url
                        video.setPosition(exoPlayer.O());// currently played duration
                        video.setId(item.getId());// video id
                        video.setPlayedPercent(playedPercent);// calculated played percent
                        break;
                    }
                }
                videoDatabase.updateVideo(externalVideoUrl,// using update query
                        exoPlayer.O(),// current position in milli seconds
                        playedPercent);// currently played percent
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }
    }

    private void requestAudioFocus() {
        try {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            // The same listener object is passed to abandonAudioFocus in onDestroy, which matches
            // the release to this request.
            am.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSystemBrightness() {
        systemBrightness = getSystemBrightness();

    }

    /**
     * Only screenHeight is kept from these metrics. As the swipe divisor, it means a drag of one
     * third of the screen height covers the full 0–255 brightness range or the full volume range.
     */
    private void initDisplayMetrics() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
    }

    private long getSavedVideoPosition() {
        // Depends on currentVideoId having been set by startPlaybackAtCurrent for the item now
        // being started.
        return videoDatabase.getVideo(currentVideoId).getPosition();
    }

    private String getCurrentVideoPath() {
        // Indexes videoList with the player's M() value, so it needs a live player.
        return videoList.get(exoPlayer.M()).getPath();
    }

    private int getSystemBrightness() {
        // Returns 0 when the setting is missing; the value is on the system's 0–255 scale.
        return Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    private void applySavedBrightness() {
        if (playerSettings.getRememberBright()) {
            // Applies the string saved by the last brightness swipe, to this window only.
            restoreBrightness(playerSettings.getLastBright());
        }
    }

    private void updateBrightnessSlider() {
        // Puts the raw 0–255 system value into the slider, while swipes later set it as a 1–100
        // percentage.
        brightnessSlider.setProgress(systemBrightness);
    }

    /**
     * Chooses the source and the starting index from the launch intent. It only sets fields;
     * initPlayer builds from them later, in onStart or onResume.
     */
    private void parseIntent() {
        try {
            Intent videoIntent = getIntent();
            String action = videoIntent.getAction();
            String type = videoIntent.getType();
            Uri uri = videoIntent.getData();
            // A view intent with a non-video type, or a path that cannot be resolved, sets
            // nothing. videoList then stays empty and initPlayer returns early.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {// opening from intent
                if (Intent.ACTION_VIEW.equals(action) && type.startsWith("video/")) {
                    try {
                        resolvedPath = MediaPathResolver.getPath(this, uri);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    if (resolvedPath != null) {
                        isExternalVideo = true;
                        externalVideoUrl = resolvedPath;
                    }
                }
            } else {
                if (getIntent().getExtras() != null) {
                    String caller = getIntent().getStringExtra("FROM");
                    // The FROM extra identifies the caller, compared without regard to case.
                    if (caller != null && caller.equalsIgnoreCase("videoList")) {
                        isPrivateList = false;
                        currentIndex = getIntent().getIntExtra("video_position", 0);// getting its current position to CurrentIndex variable
                        videoList = getIntent().getParcelableArrayListExtra("video_list");
                        // Both indexes start at the position the list screen passed.
                        selectedIndex = currentIndex;
                    } else if (caller != null && caller.equalsIgnoreCase("popUp")) {
                        isFromPopup = true;
                        isPrivateList = false;
                        // Reuses the list initPlayer last saved to AppPreferences. selectedIndex
                        // stays 0 until the state listener updates it.
                        videoList = playerSettings.getVideoList();
                        currentIndex = getIntent().getIntExtra("video_position_service", 0);
                    } else if (caller != null && caller.equalsIgnoreCase("main_search")) {
                        isExternalVideo = true;
                        isPrivateList = false;
                        // A search result plays as a single external file, like a view intent.
                        externalVideoUrl = getIntent().getStringExtra("video_url_search");
                    } else if (caller != null && caller.equalsIgnoreCase("private_list")) {
                        // The private-list flag changes title handling: the first character of the
                        // file name is dropped.
                        isPrivateList = true;
                        currentIndex = getIntent().getIntExtra("video_position_private", 0);
                        videoList = getIntent().getParcelableArrayListExtra("video_list_private");
                        selectedIndex = currentIndex;

                    } else {
                        AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
                    }
                } else {// no extras: restore the last played list from preferences
                    // Restores the last session from AppPreferences: list, index and position.
                    // pendingRestore makes the first resume decision use that position.
                    pendingRestore = true;
                    currentIndex = playerSettings.getVideoPosition();
                    videoList = playerSettings.getVideoList();
                    savedPositionMs = playerSettings.getVideoCurrent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }
    }

    private void initScreenSize() {
        // screenWidth and screenHeight come from two different calls: the display size here and
        // the resource metrics in initDisplayMetrics.
        display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        int screenSizeY = screenSize.y;
        initDisplayMetrics();
    }

    private void rewind() {
        if (exoPlayer != null) {
            // Does nothing when 7000 ms back would fall below 0, so within the first 7 s a rewind
            // swipe has no effect.
            int updatedPosition = (int) exoPlayer.O() - 7000;
            if (updatedPosition >= 0) {
                exoPlayer.a((long) updatedPosition);
            }
        }
    }

    private void fastForward() {
        if (exoPlayer != null) {
            long updatedPosition = (int) exoPlayer.O() + 7000;
            // Likewise does nothing when the step would pass getDuration().
            if (updatedPosition <= exoPlayer.getDuration())
                exoPlayer.a(updatedPosition);
        }
    }

    private void hideOrientationButtonIfAuto() {
        if (autoRotate) {
            orientationButton.setVisibility(View.GONE);
        }
    }

    private void hideScaleTextDelayed() {
        // Uses a new Handler on the calling thread. Repeated resize taps each queue their own
        // hide, and none is cancelled.
        new Handler().postDelayed(() -> scaleText.setVisibility(View.GONE), 1000);
    }

    private void hideControlsDelayed() {
        // Posted on hideHandler so cancelHideControls can drop it. Each call queues another
        // callback, and each one hides all three views 4000 ms after it was posted.
        hideHandler.postDelayed(() -> {
            controlsLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
        }, 4000);
    }

    private void setupPlayerListeners() {
        playButton.setOnClickListener(view -> resumePlayback());
        prevButton.setOnClickListener(view ->
                playPrevious());
        pauseButton.setOnClickListener(view -> pausePlayback());
        nextButton.setOnClickListener(view -> playNext());
        fullscreenButton.setOnClickListener(view -> {
            // Each tap advances the counter, and applyResizeMode resets it to 0 at mode 4, so taps
            // cycle through modes 1, 2, 3 and 4.
            scaleModeIndex++;
            applyResizeMode(scaleModeIndex);
        });
        orientationButton.setOnClickListener(view -> {
            // Reads the current configuration so the tap flips between portrait and landscape; any
            // other configuration value changes nothing.
            readScreenOrientation();
            orientationOverride = true;// orientation was set manually
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        });
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are passed on. The setProgress calls from progressUpdater arrive
                // with fromUser false, so they are not sent back to the player.
                if (fromUser) {
                    if (exoPlayer != null) {
                        exoPlayer.a((long) progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Every gesture handled in onTouch comes from this one view.
        playerView.setOnTouchListener(this);

        lockButton.setOnClickListener(view -> {
            // Locking hides the bars and the orientation button. While screenLocked is true, taps
            // in onTouch can hide the controls but never show them.
            unlockButton.setVisibility(View.VISIBLE);
            screenLocked = true;
            topLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            lockButton.setImageResource(R.drawable.ic_lock);
            orientationButton.setVisibility(View.GONE);
        });
        unlockButton.setOnClickListener(view -> {
            unlockButton.setVisibility(View.GONE);
            screenLocked = false;
            topLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            orientationButton.setVisibility(View.VISIBLE);
        });
        moreButton.setOnClickListener(view -> {
            menuOpened = true;
            // The popup uses this activity as its listener, so selections arrive in
            // onMenuItemClick.
            PopupMenu popup = new PopupMenu(new ContextThemeWrapper(HDMXPlayerPlayer.this, R.style.PopupMenu), view);
            popup.setOnMenuItemClickListener(HDMXPlayerPlayer.this);
            MenuInflater inflator = popup.getMenuInflater();
            inflator.inflate(R.menu.hdmxplayermenu, popup.getMenu());
            popup.show();
        });
        backButton.setOnClickListener(view -> onBackPressed());
    }

    private void initFields() {
        // Must run before applySavedBrightness and parseIntent, which read playerSettings;
        // initPlayer and the history methods read videoDatabase.
        playerSettings = new AppPreferences(this);
        // This empty list stays until parseIntent replaces it, so a launch that parseIntent does
        // not recognise leaves initPlayer nothing to build.
        videoList = new ArrayList<>();
        videoDatabase = new LockedFolderStore(HDMXPlayerPlayer.this);
        historyList = new ArrayList<>();
        getWindow();
        playbackHandler = new Handler();
        hideHandler = new Handler();
    }

    /**
     * Builds exoPlayer for the current source. The external path makes one source from
     * externalVideoUrl, saves a one-item list and calls startPlaybackAtCurrent. The list path
     * builds one source per item and then either restores what saveResumeState kept or calls
     * startPlaybackAtCurrent.
     */
    private void initPlayer() {
        try {
            if (isExternalVideo) {
                initMediaFactories();
                new DefaultLoadControl();
                if (externalVideoUrl == null) return;
                // The orientation check uses its own MediaPlayer and neither waits for exoPlayer
                // nor changes it.
                detectVideoOrientation(externalVideoUrl);
                w_2 videoSource = buildMediaSource(Uri.parse(externalVideoUrl));
                exoPlayer = l_2.a(HDMXPlayerPlayer.this, trackSelector);
                playerView.setPlayer(exoPlayer);
                VideoItem video = new VideoItem();
                video.setUrl(externalVideoUrl);
                video.setPath(externalVideoUrl);
                // The list holds only the external video, however often the player is built.
                videoList.clear();
                videoList.add(video);
                playerSettings.setVideoList(videoList);
                exoPlayer.a(videoSource, true, false);
                startPlaybackAtCurrent();
            } else {
                if (videoList == null || videoList.isEmpty()) return;
                // Filtering happens before the sources are built, so source positions match
                // videoList indexes, which the player's M() value is used to look up.
                removeSpecialItems();
                initMediaFactories();
                new DefaultLoadControl();

                w_2[] mediaSources = new w_2[videoList.size()];
                playerSettings.setVideoList(videoList);

                // Orientation is detected once, for the item at currentIndex only.
                detectVideoOrientation(videoList.get(currentIndex).getPath());
                for (int i = 0; i < videoList.size(); i++) {
                    mediaSources[i] = buildMediaSource(Uri.parse(videoList.get(i).getPath()));
                }
                // A single item is used as is; two or more are passed together to p_2.
                w_2 videoSource = mediaSources.length == 1 ? mediaSources[0] : new p_2(mediaSources);
                exoPlayer = l_2.a(HDMXPlayerPlayer.this, trackSelector);
                playerView.setPlayer(exoPlayer);


                // The index is -1 on first start (set in onCreate) and after a playback error. Any
                // other value means releasePlayer ran on a stop, so the saved window, position and
                // play state are applied and no resume dialog appears.
                if (savedWindowIndex != -1) {
                    exoPlayer.a(savedWindowIndex, savedPosition);
                    exoPlayer.a(videoSource, false, false);
                    exoPlayer.a(wasPlayingBeforeStop);
                } else {
                    exoPlayer.a(videoSource, false, false);
                    startPlaybackAtCurrent();
                }

            }
            // Runs on both paths after exoPlayer is set. If an earlier step throws, the catch
            // skips it.
            attachPlayerListeners();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
        }
    }

    private void initMediaFactories() {
        // Both fields are rebuilt on each initPlayer call. trackSelector is passed to l_2.a, and
        // buildMediaSource reads dataSourceFactory.
        trackSelector = new a3.c_2(new a3.a_2.a_3());
        dataSourceFactory =
                new q_2(this, Util.getUserAgent(this, "SongShakes"), new o_2());
    }


    private boolean areControlsVisible() {
        // True only when all three views are VISIBLE, so a tap with any one of them hidden or
        // invisible takes the show branch.
        return (controlsLayout.getVisibility() != View.GONE || topLayout.getVisibility() != View.GONE || orientationButton.getVisibility() != View.GONE)
                && controlsLayout.getVisibility() == View.VISIBLE && topLayout.getVisibility() == View.VISIBLE && orientationButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds the equalizer fragment over rl_player_root for audioSessionId and puts it on the back
     * stack. A Back press pops it, and saveHistory in onBackPressed still runs after super.
     */
    private void showEqualizer() {
        try {
            Bundle equalizerArgs = new Bundle();
            equalizerArgs.putInt("session_id", audioSessionId);
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                com.bullhead.equalizer.a_2.h_2 equalizerBuilder = com.bullhead.equalizer.a_2.l0();
                equalizerBuilder.a(Color.parseColor("#4caf50"));
                equalizerBuilder.b(audioSessionId);
                transaction.add(R.id.rl_player_root, equalizerBuilder.a());
                transaction.addToBackStack("equalizer");
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(HDMXPlayerPlayer.this, "Some error occurs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }
    }

    /**
     * Names the item now playing (currentIndex, which a pending resume dialog has not yet sought
     * to).
     */
    private void showTitle() {
        if (isExternalVideo) {
            // The title is the file name cut at its first dot; a name without a dot throws and is
            // reported by the caller's catch.
            titleText.setText(new File(externalVideoUrl).getName().substring(0, new File(externalVideoUrl).getName().indexOf(".")));
        } else if (isPrivateList) {
            // Private-list file names carry one extra leading character, which substring(1) drops
            // before the cut at the first dot.
            titleText.setText(new File(videoList.get(currentIndex).getUrl()).getName().substring(1).substring(0, new File(videoList.get(currentIndex).getUrl()).getName().substring(1).indexOf(".")));
        } else
            titleText.setText(new File(videoList.get(currentIndex).getUrl()).getName().substring(0, new File(videoList.get(currentIndex).getUrl()).getName().indexOf(".")));
    }

    /**
     * Registers two listeners on exoPlayer: the first handles errors, state changes and automatic
     * transitions, and the second only records the audio session id. showTitle runs first, and an
     * exception there skips both registrations.
     */
    private void attachPlayerListeners() {
        try {
            if (exoPlayer != null) {
                showTitle();
                exoPlayer.a(new a0_2.b_2() {

                    @Override
                    public void a(int repeatMode) {

                    }

                    @Override
                    public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void a(ExoPlaybackException error) {
                        // Resetting savedWindowIndex to -1 keeps the next initPlayer from
                        // restoring the failed state.
                        resetResumeState();
                        showCannotPlayDialog();

                    }

                    @Override
                    public void a(Timeline timeline, Object manifest, int reason) {

                    }

                    @Override
                    public void a(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void a(boolean isLoading) {

                    }

                    @Override
                    public void a(boolean playWhenReady, int playbackState) {
                        // Each state callback copies the player's M() value into selectedIndex and
                        // AppPreferences. saveHistory, the popup path and a launch with no extras
                        // then use the index the player reports.
                        selectedIndex = exoPlayer.M();
                        playerSettings.setVideoPosition(selectedIndex);
                        if (isExternalVideo) {
                            playerSettings.setVideoTitle(externalVideoUrl);
                        } else if (videoList != null && !videoList.isEmpty()) {
                            playerSettings.setVideoTitle(videoList.get(selectedIndex).getUrl());
                        }
                        switch (playbackState) {
                            case Player.STATE_READY:
                                loadingProgress.setVisibility(View.GONE);// this will hide loading progress bar on video start
                                // Every READY state also posts a new progressUpdater run.
                                progressSeek.setMax((int) exoPlayer.getDuration());// duration is total time
                                progressSeek.postDelayed(progressUpdater, 1000);
                                break;
                            case Player.STATE_ENDED:
                                // Finishing here leads to onStop, where the player is released and
                                // its state saved.
                                finish();
                                loadingProgress.setVisibility(View.GONE);
                                break;
                        }

                    }

                    @Override
                    public void b() {

                    }

                    @Override
                    public void b(int reason) {
                        // Only transitions the player makes by itself are handled here; playNext
                        // and playPrevious move currentIndex themselves.
                        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                            currentIndex = exoPlayer.M();// Next/Previous and the resume logic follow the new window
                            selectedIndex = currentIndex;// so do saveHistory and the last-played bar
                            playerSettings.setVideoPosition(selectedIndex);
                            playerSettings.setVideoTitle(videoList.get(selectedIndex).getUrl());
                            if (currentIndex != lastIndex) {
                                // With the auto-next setting off, moving to a new item closes the
                                // screen instead of playing it.
                                if (!playerSettings.getNextAutoSetting()) {
                                    finish();
                                }
                                lastIndex = currentIndex;
                            }
                            showTitle();
                        }
                    }

                    @Override
                    public void b(boolean shuffleModeEnabled) {

                    }
                });
                exoPlayer.a(new x1.b_2() {

                    @Override
                    public void a(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, float volume) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int value) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int width, int height) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int width, int height, int rotation, float ratio) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int count, long elapsedMs) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int value, long first, long second) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int type, String name, long durationMs) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int type, Format format) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, int type, DecoderCounters counters) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, Surface surface) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, Exception error) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, Metadata data) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, MediaLoadData mediaLoadData) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, ExoPlaybackException error) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, boolean value) {

                    }

                    @Override
                    public void a(x1.b_2.a_2 eventTime, boolean playWhenReady, int playbackState) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime, int value) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime, int value, long first, long second) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime, int type, DecoderCounters counters) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                    }

                    @Override
                    public void b(x1.b_2.a_2 eventTime, boolean value) {

                    }

                    @Override
                    public void c(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void c(x1.b_2.a_2 eventTime, int value) {

                    }

                    @Override
                    public void c(x1.b_2.a_2 eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                    }

                    @Override
                    public void d(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void d(x1.b_2.a_2 eventTime, int sessionId) {
                        // The only callback in this listener with a body; showEqualizer reads the
                        // id it stores.
                        audioSessionId = sessionId;
                    }

                    @Override
                    public void e(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void f(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void g(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void h(x1.b_2.a_2 eventTime) {

                    }

                    @Override
                    public void i(x1.b_2.a_2 eventTime) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));

        }
    }

    private void readScreenOrientation() {
        screenOrientation = getResources().getConfiguration().orientation;
    }

    private void bindViews() {
        playerView = findViewById(R.id.exo_player_view);
        nextButton = findViewById(R.id.imb_next);
        pauseButton = findViewById(R.id.imb_pause);
        playButton = findViewById(R.id.imb_play);
        prevButton = findViewById(R.id.imb_prev);
        fullscreenButton = findViewById(R.id.imb_full);
        durationText = findViewById(R.id.tv_exo_duration);
        positionText = findViewById(R.id.tv_exo_position);
        progressSeek = findViewById(R.id.exo_progress_seek);
        orientationButton = findViewById(R.id.imb_orientation);
        controlsLayout = findViewById(R.id.lv_player_control);
        brightnessContainer = findViewById(R.id.brightness_slider_container);
        brightnessSlider = findViewById(R.id.brightness_slider);
        brightnessCenterLayout = findViewById(R.id.brightness_center_text);
        brightnessPercText = findViewById(R.id.brigtness_perc_center_text);
        lockButton = findViewById(R.id.btn_lock);
        unlockButton = findViewById(R.id.btn_unlock);
        topLayout = findViewById(R.id.lv_top);
        titleText = findViewById(R.id.tv_title);
        volumeContainer = findViewById(R.id.lv_volume_container);
        volumeProgress = findViewById(R.id.pb_volume);
        volumeCenterIcon = findViewById(R.id.img_volumeCenter);
        // audioManager is set here rather than in initFields, so the volume swipe in onTouch
        // depends on bindViews having run.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeCenterContainer = findViewById(R.id.lv_containerCenter_volume);
        volumeCenterText = findViewById(R.id.tv_vol_centerText);
        moreButton = findViewById(R.id.img_more_player);
        backButton = findViewById(R.id.img_player_back);
        loadingProgress = findViewById(R.id.pr_player);
        scaleText = findViewById(R.id.tv_player_screenScale);
        // rootLayout is hidden while startPlaybackAtCurrent decides how to start, and it also
        // hosts the equalizer fragment.
        rootLayout = findViewById(R.id.rl_player_root);
    }


    private void startFloatingPlayer() {
        try {
            Intent intent = new Intent(HDMXPlayerPlayer.this, HDMXPlayerFloatingService.class);
            // The current url, the O() value and the M() index go to HDMXPlayerFloatingService as
            // extras.
            intent.putExtra("video_url", videoList.get(exoPlayer.M()).getUrl());// current video url
            intent.putExtra("video_duration", exoPlayer.O());// current position in milli seconds
            intent.putExtra("v_position", exoPlayer.M());// current video playing index
            startService(intent);
            // Finishing leads to onStop, which releases this activity's player.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }
    }


    private void shareVideo() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            // FileProvider needs the authority packageName + ".provider" to match a declared
            // provider and the path to lie within its configured roots. Otherwise it throws, and
            // the catch shows a toast.
            Uri uri = FileProvider.getUriForFile(HDMXPlayerPlayer.this, getPackageName() + ".provider", new File(getCurrentVideoPath()));
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));

        }
    }

    private w_2 buildMediaSource(Uri uri) {
        // dataSourceFactory must already have been set by initMediaFactories.
        t_2.b_2 mediaSourceFactory = new t_2.b_2(dataSourceFactory);
        mediaSourceFactory.a(new DefaultExtractorsFactory());
        return mediaSourceFactory.a(uri);
    }

    private void seekAndPlay(int index, long position) {
        // Passes index and position to a(int, long), calls resumePlayback, then shows the root
        // view that startPlaybackAtCurrent hid.
        exoPlayer.a(index, position);
        resumePlayback();
        rootLayout.setVisibility(View.VISIBLE);
    }

    private void pausePlayback() {
        // The buttons swap before the null check, so the UI shows the play button even when no
        // player exists.
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (exoPlayer == null || !exoPlayer.B()) return;
        exoPlayer.a(false);
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    private void requestOverlayPermission() {
        try {
            // Below VERSION_CODES.M the overlay permission needs no runtime grant, so the service
            // starts at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startFloatingPlayer();
            } else {
                if (Settings.canDrawOverlays(HDMXPlayerPlayer.this)) {
                    startFloatingPlayer();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // The result arrives in onActivityResult under 2084, and onResume also checks
                    // the grant on return, through the flag set next.
                    startActivityForResult(intent, 2084);
                    overlayPermissionRequested = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }
    }

    private void playNext() {
        // Does nothing on the last item. saveHistory runs first so the outgoing item's position is
        // stored before the index moves, and isSwitchingVideo makes a resume of the new item read
        // its database position.
        if (videoList == null || exoPlayer == null) return;
        if (currentIndex < videoList.size() - 1) {
            saveHistory();
            isSwitchingVideo = true;
            exoPlayer.a(currentIndex + 1, C.TIME_UNSET);
            exoPlayer.a(false);
            currentIndex++;
            // startPlaybackAtCurrent then decides how the new item starts. With the Ask default,
            // resumePlayback is not called until the dialog is answered or closed.
            startPlaybackAtCurrent();
        }
    }

    /**
     * Modes cycle 1 fill, 2 fixed height, 3 zoom, then back to 4 fit; mode 4 and the default both
     * reset the counter.
     */
    private void applyResizeMode(int mode) {
        switch (mode) {
            case 1:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_fill);
                hideScaleTextDelayed();
                break;
            case 2:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_crop);
                hideScaleTextDelayed();
                break;
            case 3:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                // Only mode 3 also passes C.VIDEO_SCALING_MODE_SCALE_TO_FIT to exoPlayer.c, so
                // this mode needs a live player.
                exoPlayer.c(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_stretch);
                hideScaleTextDelayed();
                break;
            case 4:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_FIT);
                hideScaleTextDelayed();
                scaleModeIndex = 0;
                break;
            // Any value other than 1 to 4 behaves like mode 4.
            default:
                try {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    scaleText.setVisibility(View.VISIBLE);
                    scaleText.setText(R.string.scale_FIT);
                    hideScaleTextDelayed();
                    scaleModeIndex = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(HDMXPlayerPlayer.this, "Some Error Occurs");
                }
                break;

        }
    }

    private void showResumeDialog(String currentVideoUrl) {
        Bundle bundle = new Bundle();
        try {
            // No choice is made yet for this dialog, so closing it with Back or an outside tap
            // still starts playback in onDismissed.
            isRestoring = false;
            startFromBeginning = false;
            String currentVideoName = "";
            if (isPrivateList) {
                // For private lists the url passed in has its first character dropped.
                currentVideoName = new File(currentVideoUrl).getName().substring(1);
            } else {
                currentVideoName = new File(currentVideoUrl).getName();
            }
            // Cuts at the first dot, so clip.part1.mp4 is titled clip. A name with no dot throws,
            // and the catch shows a toast instead of the dialog.
            String videoName = currentVideoName.substring(0, currentVideoName.indexOf("."));// current video name
            bundle.putString("video_title", videoName);
            FragmentManager manager = getSupportFragmentManager();
            ResumeDialog fragResume = new ResumeDialog();
            fragResume.setArguments(bundle);
            fragResume.show(manager, "dialog_resume");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "Some error occurs");
        }
    }

    /**
     * Does nothing at the first item; otherwise it mirrors playNext one step back.
     */
    private void playPrevious() {
        if (exoPlayer == null) return;
        if (currentIndex > 0) {
            saveHistory();
            isSwitchingVideo = true;
            exoPlayer.a(currentIndex - 1, C.TIME_UNSET);
            exoPlayer.a(false);
            currentIndex--;
            startPlaybackAtCurrent();
        }
    }

    /**
     * Example: "127//100.0" gives change 127 and start 100.0, so (100 + 127) / 255 ≈ 0.89 is
     * applied. A string that does not split into exactly two parts around // is left unapplied.
     */
    private void restoreBrightness(String savedBrightness) {
        try {
            String[] result = savedBrightness.split(Pattern.quote("//"));
            if (result.length == 2) {
                float startBrightness = Float.valueOf(result[1]);
                int change = Integer.valueOf(result[0]);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                float brightness = (startBrightness + change) / 255;
                if (brightness >= 1) {
                    attributes.screenBrightness = 1;
                } else if (brightness <= 0) {
                    // The low end is clamped to 0.01, as in onTouch.
                    attributes.screenBrightness = 0.01f;
                } else {
                    attributes.screenBrightness = brightness;
                }
                getWindow().setAttributes(attributes);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, "some error occurs");
        }


    }

    /**
     * The buttons swap before the null check; a(true) is called only when B() reports false.
     */
    private void resumePlayback() {
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        if (exoPlayer == null) return;
        if (!exoPlayer.B()) {
            exoPlayer.a(true);
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            // saveResumeState must read the player before c() and the null assignment. The null
            // exoPlayer afterwards is what lets onResume build a new one.
            saveResumeState();
            exoPlayer.c();
            exoPlayer = null;
        }
    }

    private void removeSpecialItems() {
        try {
            // Lists of one item are left unchanged, even if that item is of type 2 or 3.
            if (videoList != null && videoList.size() > 1) {
                // Walks backward so each removal does not shift items not yet checked.
                for (int i = videoList.size() - 1; i >= 0; i--) {
                    if (videoList.get(i).getType() == 2) {
                        videoList.remove(i);
                    } else if (videoList.get(i).getType() == 3) {
                        videoList.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HDMXPlayerPlayer.this, "Some error occurs remove", Toast.LENGTH_SHORT).show();
        }
    }

    private void setLandscapeOrientation() {
        Log.d(logTag, "getOrientationFromShared: " + videoOrientation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setPortraitOrientation() {
        Log.d(logTag, "getOrientationFromShared: por" + videoOrientation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Picks where to resume: the AppPreferences position after a launch with no extras, otherwise
     * the database position for currentVideoId. isRestoring is set first so onDismissed does not
     * start playback again.
     */
    private void resumeFromSavedPosition() {
        try {
            isRestoring = true;
            long savedPosition = C.TIME_UNSET;
            // The index is always currentIndex; only the position varies between branches.
            int videoIndexToResume = currentIndex;

            if (pendingRestore) {
                pendingRestore = false;
                savedPosition = playerSettings.getVideoCurrent();
            } else if (isSwitchingVideo) {
                isSwitchingVideo = false;
                savedPosition = getSavedVideoPosition();

            } else if (isFromPopup) {
                isFromPopup = false;
                savedPosition = getSavedVideoPosition();
            } else if (isExternalVideo) {
                savedPosition = getSavedVideoPosition();
            } else {

                // The list check applies only in this last branch; the flagged cases above go
                // ahead without it.
                if (videoList == null || videoList.isEmpty()) return;

                savedPosition = getSavedVideoPosition();
            }
            seekAndPlay(videoIndexToResume, savedPosition);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }


    }

    private void openEqualizer() {
        showEqualizer();
    }

    /**
     * Shows a non-cancelable progress dialog while the interstitial loads. After 5000 ms the timer
     * dismisses it and drops the ad reference, so an ad that loads later finds interstitialAd null
     * in onAdLoaded and is not shown.
     */
    private void loadInterstitialAd() {
        adProgressDialog = new ProgressDialog(HDMXPlayerPlayer.this, R.style.FbAdDialogStyle);
        adProgressDialog.setMessage("Loading Ads..");
        adProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                    interstitialAd = null;
                }
            }
        }, 5000);
        adProgressDialog.setCancelable(false);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dropping the reference means later callbacks and onDestroy see no pending ad.
                interstitialAd = null;
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                interstitialAd = null;
                adProgressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's loaded
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // The progress dialog is dismissed before the ad is shown over the player.
                adProgressDialog.dismiss();
                interstitialAd.show();


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    private void showCannotPlayDialog() {
        // The dialog is not cancelable, so the OK button, which finishes the activity, is the only
        // way to close it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HDMXPlayerPlayer.this);
        alertDialogBuilder.setMessage("Can't play this video");
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                exitDialog.dismiss();
            }
        });
        exitDialog = alertDialogBuilder.create();
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    private void cancelHideControls() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    private void saveResumeState() {
        // Called only from releasePlayer, with a live player. The position is kept only when b()
        // is true, raised to at least 0; otherwise it is C.TIME_UNSET.
        wasPlayingBeforeStop = exoPlayer.B();
        savedWindowIndex = exoPlayer.M();
        savedPosition = exoPlayer.b() ? Math.max(0, exoPlayer.O()) : C.TIME_UNSET;
    }

    private void resetResumeState() {
        // A savedWindowIndex of -1 sends the next initPlayer down the path that lets
        // startPlaybackAtCurrent decide how to start.
        wasPlayingBeforeStop = true;
        savedWindowIndex = -1;
        savedPosition = C.TIME_UNSET;
    }

    /**
     * Registers an accelerometer listener whose only effect is clearing orientationOverride;
     * onDestroy unregisters it through orientationListener.
     */
    private void registerOrientationSensor() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                SensorEventListener listener = new SensorEventListener() {
                    // Starts at -1, so the first reading counts as a change.
                    int lastOrientation = -1;
                    @Override
                    public void onSensorChanged(SensorEvent sensorEvent) {
                        float y = sensorEvent.values[1];
                        // A reading with magnitude of at least 6.5 on values[1] is recorded as one
                        // constant and any other as the other. A change of the recorded constant
                        // while unlocked clears orientationOverride.
                        if (y >= 6.5 || y <= -6.5) {
                            if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !screenLocked && orientationOverride) {
                                orientationOverride = false; // reset after rotation
                            }
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        } else {
                            if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !screenLocked && orientationOverride) {
                                orientationOverride = false; // reset after rotation
                            }
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    }
                };
                // SENSOR_DELAY_GAME delivers readings often, and each one only updates these
                // flags.
                sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                orientationListener = listener;

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }

    }

    /**
     * Decides how the item at currentIndex starts. It hides the root view and looks up the item's
     * id and stored played percent. A partly watched item follows the default preference (start,
     * resume or ask); any other item starts from C.TIME_UNSET at once.
     */
    private void startPlaybackAtCurrent() {
        try {
            rootLayout.setVisibility(View.INVISIBLE);
            String currentVideoUrl = null;
            // Reloaded from the database on every start, so a save made by playNext or
            // playPrevious just before is already included.
            historyListCache = videoDatabase.getVideos();
            if (isExternalVideo) {
                currentVideoId = findVideoIdByUrl(historyListCache, externalVideoUrl);
                currentVideoUrl = externalVideoUrl;
            } else if (videoList != null && !videoList.isEmpty()) {
                currentVideoUrl = videoList.get(currentIndex).getUrl();
                currentVideoId = findVideoIdByUrl(historyListCache, currentVideoUrl);
            }
            // The percent is fetched only when an id was found; with id 0 the video counts as
            // unwatched.
            if (currentVideoId != 0) {
                savedPlayedPercent = videoDatabase.getVideo(currentVideoId).getPlayedPercent();// played percent stored for this video
            } else savedPlayedPercent = 0;

            if (savedPlayedPercent > 0 && savedPlayedPercent < 100) {// partially watched videos follow the saved resume preference
                // Example: a video stored at 45 % with the default set to Ask shows the resume
                // dialog, while one stored at 100 % starts from the beginning.
                if (playerSettings.getDefault().equalsIgnoreCase("start")) {
                    if (exoPlayer == null) return;
                    exoPlayer.a(currentIndex, C.TIME_UNSET);
                    resumePlayback();
                    rootLayout.setVisibility(View.VISIBLE);
                } else if (playerSettings.getDefault().equalsIgnoreCase("resume")) {
                    resumeFromSavedPosition();
                } else if (playerSettings.getDefault().equalsIgnoreCase("Ask")) {
                    // The root view stays hidden until a dialog button or the dismissal starts
                    // playback.
                    showResumeDialog(currentVideoUrl); // here option like start resume will show

                }
            } else {
                // Unwatched and fully watched items start here, from C.TIME_UNSET.
                exoPlayer.a(currentIndex, C.TIME_UNSET);
                resumePlayback();
                rootLayout.setVisibility(View.VISIBLE);
            }
            showTitle();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPlayer.this, getString(R.string.some_error));
        }


    }

    /**
     * Called from the MediaPlayer size callback. The automatic setting only sets autoRotate, and
     * the landscape setting follows the video's shape: portrait for tall frames, landscape for
     * wide ones. Other settings change nothing.
     */
    private void applyOrientationSetting() {
        orientationSetting = playerSettings.getScreen();
        if (orientationSetting.equalsIgnoreCase("automatic")) {
            autoRotate = true;
        } else if (orientationSetting.equalsIgnoreCase("landscape")) {
            if (videoOrientation == 1) {
                setPortraitOrientation();
            } else if (videoOrientation == 0) {
                setLandscapeOrientation();
            }
        }
    }
}
