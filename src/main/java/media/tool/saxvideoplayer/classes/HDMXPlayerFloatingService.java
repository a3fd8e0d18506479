/*
 * Plays one video in a draggable overlay window that stays on screen over other apps. onCreate
 * builds the preferences, history store and audio manager, adds the inflated overlay to the
 * WindowManager and installs drag and tap handling on its root. Each onStartCommand reads the
 * video URL, start position and index from the extras, binds the views and wires the volume bar.
 * It then rebuilds the player, wires the buttons and hides the controls. The back and close
 * buttons save progress to the history store and call stopSelf. onDestroy then clears the service
 * flag, releases the player and removes the window, so onCreate must have set up floatingView and
 * prefs before any start command.
 */
package media.tool.saxvideoplayer.classes;

import a3.h_2;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.k_2;
import c3.o_2;
import c3.q_2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import database.LockedFolderStore;
import models.VideoItem;

import java.io.File;
import java.util.Calendar;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.activity.HDMXPlayerPlayer;
import media.tool.saxvideoplayer.util.AppUtils;

import p2.t_2;
import p2.w_2;

import w1.a0_2;
import w1.j0_2;
import w1.l_2;

@SuppressLint("WrongConstant")
public class HDMXPlayerFloatingService extends Service {
    private View floatingView;
    private int videoIndex;
    private TextView nameText;
    private PlayerView playerView;
    private SeekBar progressSeek;
    private SeekBar volumeSeek;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout controlPanel;
    private ImageView backButton;
    private ImageView pauseButton;
    private ImageView playButton;
    private ImageView closeButton;
    private FrameLayout flRoot;
    private RelativeLayout rootContainer;
    private k_2.a_2 dataSourceFactory;
    private h_2 trackSelector;
    private String videoUrl;
    private j0_2 player;
    /**
     * Start offset handed to the player after preparing; it keeps its last value when a start
     * intent carries no extras.
     */
    private long startPositionMs;
    private AppPreferences prefs;
    private LockedFolderStore historyDb;
    /**
     * Timestamp of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
     */
    private long lastTouchTime;
    private LinearLayout volumeLayout;
    private AudioManager audioManager;
    /**
     * Stream volume read at setup; it is used only to seed the volume bar.
     */
    private int savedVolume;
    private ImageView screenSizeButton;
    /**
     * True while the overlay spans the full width; it drives the resize toggle and whether a tap
     * also shows or hides the volume bar.
     */
    private boolean expanded;
    /**
     * Width restored when leaving the expanded state; it is read right after start and again by
     * the one-shot layout listener.
     */
    private int viewWidth;
    private int playPercent;


    private w_2 buildMediaSource(Uri uri ) {
        // Relies on dataSourceFactory, which startPlayback creates just before calling this.
        return  new t_2.b_2(dataSourceFactory).a(new DefaultExtractorsFactory()).a(uri);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            initManagers();
            readScreenMetrics();
            prefs.setService(true);
            floatingView = LayoutInflater.from(this).inflate(R.layout.floating_service_layout,null);

            // TYPE_PHONE is used below Android O; from O on, apps must use
            // TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }

            // With top-left gravity, x and y are plain pixel offsets from the screen's top-left
            // corner, which the drag math below adjusts directly.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 100;

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager!= null) {
                windowManager.addView(floatingView,layoutParams);
            }

            floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {

                // Window position and raw finger position captured at ACTION_DOWN; each move is
                // measured from these, not from the previous move.
                private int windowStartX,windowStartY;
                private float rawDownX,rawDownY;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            lastTouchTime = Calendar.getInstance().getTimeInMillis();
                            windowStartX = layoutParams.x;
                            windowStartY = layoutParams.y;
                            rawDownX = event.getRawX();
                            rawDownY = event.getRawY();

                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Example: window at (0, 100), finger down at raw (200, 300), finger
                            // now at (250, 280) gives x = 0 + 50 = 50 and y = 100 - 20 = 80.
                            layoutParams.x = windowStartX + (int) (event.getRawX() - rawDownX);
                            layoutParams.y = windowStartY + (int) (event.getRawY() - rawDownY);
                            // Window params only take effect on an overlay once they are passed
                            // back to the WindowManager.
                            windowManager.updateViewLayout(floatingView,layoutParams);
                            return true;
                        case MotionEvent.ACTION_UP:
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            // a short touch toggles the controls
                            if (Calendar.getInstance().getTimeInMillis()- lastTouchTime < 150) {
                             if (isControlsVisible()) {
                                    controlPanel.setVisibility(View.GONE);
                                 if (expanded){
                                     volumeLayout.setVisibility(View.GONE);
                                 }
                             } else {
                                 controlPanel.setVisibility(View.VISIBLE);
                                 // The volume bar follows the control panel only in the expanded
                                 // state, the only state in which it is shown.
                                 if (expanded){
                                     volumeLayout.setVisibility(View.VISIBLE);
                                 }
                             }
                            }
                            return true;
                    }
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(),"Some error occurs");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            prefs.setService(false);
            releasePlayer();
            if (floatingView!=null){
                // The view removed here is the one added in onCreate; if it was never added, the
                // exception is caught and a toast is shown.
                windowManager.removeView(floatingView);
            }
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(),"Some error Occurs");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers a one-shot listener that refreshes viewWidth after the next layout pass. The
        // assignment below gives a value at once, before that pass.
        observeLayoutWidth();

        viewWidth = floatingView.getMeasuredWidth();


        prefs.setService(true);
        // Without extras, the previous URL, start position and index stay in use.
        if (intent !=null && intent.getExtras()!=null ){
            videoUrl = intent.getStringExtra("video_url");
            startPositionMs = intent.getLongExtra("video_duration",0);
            videoIndex = intent.getIntExtra("v_position",0);
        }
        // The views are looked up again on every start command, so each start rebinds them from
        // the same overlay.
        flRoot  = floatingView.findViewById(R.id.fl_floating);
        playerView = floatingView.findViewById(R.id.exo_popUp_playerView);
        controlPanel = floatingView.findViewById(R.id.rl_control_popUp);
        rootContainer = floatingView.findViewById(R.id.root_container);
        backButton = floatingView.findViewById(R.id.img_backToActivity_popUp);
        screenSizeButton = floatingView.findViewById(R.id.img_screenSize_popUp);
        playButton = floatingView.findViewById(R.id.img_play_popUp);
        pauseButton = floatingView.findViewById(R.id.img_pause_popUp);
        closeButton = floatingView.findViewById(R.id.img_close_popUp);
        nameText =  floatingView.findViewById(R.id.tv_floating_name);
        progressSeek =  floatingView.findViewById(R.id.seek_popUp);

        volumeSeek = floatingView.findViewById(R.id.seek_volume_popUp);
        volumeLayout = floatingView.findViewById(R.id.ll_volume_seek);
        // Order matters: startPlayback needs nameText and playerView bound, and hideControlPanel
        // runs last so a new video starts with the controls hidden.
        setupVolumeControl();
        startPlayback();
        setupClickListeners();
        hideControlPanel();

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // there is no restart without a URL.
        return START_NOT_STICKY;
    }

    private boolean isControlsVisible() {
        // Together the two tests reduce to VISIBLE; an INVISIBLE panel counts as hidden.
        return controlPanel.getVisibility() != View.GONE
                && controlPanel.getVisibility() == View.VISIBLE;
    }

        private void recordPlayback() {
        try {
            // The percent comes from player.O() and player.getDuration(), taken when the user
            // leaves the overlay, before stopSelf releases the player.
            playPercent = computeProgressPercent(player.O(),player.getDuration());
            boolean found = false;
            VideoItem historyItem =  new VideoItem();
            for (VideoItem v : historyDb.getVideos()){
                // The first stored path that contains the URL wins. Example: for "/sd/a.mp4", a
                // stored "/sd/a.mp4" matches, and so would any longer path that contains it.
                if (v.getPath()!=null && v.getPath().contains(videoUrl)){
                    found =true;
                    historyItem.setPath(videoUrl);
                    historyItem.setPosition(player.O());
                    historyItem.setId(v.getId());
                    historyItem.setPercent(playPercent);
                    break;
                }
            }
            if (found){
                // Updating reuses the matched row's id, so the same video keeps one history entry
                // instead of gaining a new one on each save.
                historyDb.update(historyItem);
            }else {
                historyDb.insert(videoUrl,player.O(),playPercent);
            }
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(),"Some error Occurs");
        }
        }
        private void setupVolumeControl() {
        try {
            volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flag 0 changes the music stream volume without showing the system volume
                    // panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            if (audioManager!=null){
                savedVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // The listener is already attached, so setting the progress also fires
            // onProgressChanged with the same value. A volume of 0 leaves the bar at its layout
            // default.
            if (savedVolume > 0){
                volumeSeek.setProgress(savedVolume);
            }
        }catch (Exception e){
           e.printStackTrace();
        }
    }
        private void readScreenMetrics() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm!=null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            int width = dm.widthPixels;
            int height = dm.heightPixels;
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(),"Some Error Occurs");
        }
        }
        private void observeLayoutWidth() {
        floatingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the listener run once, after the first layout pass
                // that follows registration.
                floatingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = floatingView.getMeasuredWidth();
            }
        });
        }
        private void hideControlPanel() {
        controlPanel.setVisibility(View.GONE);
        }
        private void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play and pause handlers mirror each other: each acts only for its own value
                // of player.B() and swaps which of the two buttons is visible.
                if (player!=null && !player.B()){
                    player.a(true);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
        screenSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded){
                    volumeLayout.setVisibility(View.GONE);
                    // Collapsing writes viewWidth to three places: the window params, which need
                    // updateViewLayout to apply, and the two containers, which would otherwise
                    // keep the full width.
                    layoutParams.width = viewWidth;
                    windowManager.updateViewLayout(floatingView,layoutParams);
                    ViewGroup.LayoutParams flLayoutParams = flRoot.getLayoutParams();
                    flLayoutParams.width = viewWidth;
                    flRoot.setLayoutParams(flLayoutParams);
                    ViewGroup.LayoutParams rootParams = rootContainer.getLayoutParams();
                    rootParams.width = viewWidth;
                    rootContainer.setLayoutParams(rootParams);
                    expanded = false;
                }else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    // Expanding writes MATCH_PARENT to the same three widths, so the overlay spans
                    // the screen; a later collapse restores viewWidth.
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowManager.updateViewLayout(floatingView,layoutParams);
                    ViewGroup.LayoutParams flLayoutParams = flRoot.getLayoutParams();
                    flLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    flRoot.setLayoutParams(flLayoutParams);
                    ViewGroup.LayoutParams rootParams = rootContainer.getLayoutParams();
                    rootParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    rootContainer.setLayoutParams(rootParams);
                    expanded = true;
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is saved before stopSelf, since onDestroy releases the player that
                // recordPlayback reads from.
                recordPlayback();
                Intent intent = new Intent(getApplicationContext(), HDMXPlayerPlayer.class);
                intent.putExtra("FROM","popUp");
                intent.putExtra("video_position_service",videoIndex);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();

            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player!=null && player.B()){
                    player.a(false);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordPlayback();
                stopSelf();
            }
        });
        }
        private void initManagers() {
        historyDb = new LockedFolderStore(getApplicationContext());
       prefs = new AppPreferences(getApplicationContext());

       audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        }
        private void attachPlayerListeners() {
            try {
                if (player != null) {
                    player.a(new a0_2.b_2() {
                        @Override
                        public void a(int repeatMode) {
                        }
                        @Override
                        public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                            // A track change hides the play button; the pause button's state is
                            // left as it was.
                            playButton.setVisibility(View.GONE);
                        }
                        @Override
                        public void a(boolean isLoading) {
                        }
                        @Override
                        public void b(boolean shuffleModeEnabled) {
                        }
                        @Override
                        public void a(boolean playWhenReady, int playbackState) {
                            switch (playbackState) {
                                case Player.STATE_READY:
                                    // The seek bar's maximum follows getDuration cast to int, so
                                    // its progress is on the same scale as the values that
                                    // progressUpdater and the drag handler exchange with the
                                    // player.
                                    progressSeek.setMax((int) player.getDuration());
                                    // Each time the player reports STATE_READY, the 1-second
                                    // progress loop is scheduled again.
                                    progressSeek.postDelayed(progressUpdater, 1000);
                                    break;
                                case Player.STATE_ENDED:
                                    // playback ended: rewind to the start
                                    if (player!=null){
                                        player.a(0,C.TIME_UNSET);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        @Override
                        public void a(Timeline timeline, Object manifest, int reason) {
                        }
                        @Override
                        public void b() {
                        }
                        @Override
                        public void b(int reason) {
                        }
                        @Override
                        public void a(PlaybackParameters playbackParameters) {
                        }
                        @Override
                        public void a(ExoPlaybackException error) {
                        }
                    });
                }
                progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are sent to the player; the fromUser check keeps
                    // progressUpdater's own setProgress calls from seeking back.
                    if (fromUser && player != null){
                        player.a((long) progress);
                    }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
            }catch (Exception e){
                e.printStackTrace();
                AppUtils.showToast(getApplicationContext(),"some error Occurs");
            }
        }
        private void startPlayback() {
        try {
            File file = new File(videoUrl);
            // The title is the last part of the URL path, read as a file path.
            nameText.setText(file.getName());
            // A start for another video while one plays replaces the player, so the old one goes.
            releasePlayer();
            a3.a_2.a_3 videoTrackSelectionFactory = new a3.a_2.a_3(new o_2());
            trackSelector = new a3.c_2(videoTrackSelectionFactory);
            dataSourceFactory = new q_2(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "SongShakes"), new o_2());
            new DefaultLoadControl();
            Uri videoUri = Uri.parse(videoUrl);
            player = l_2.a(this, trackSelector);
            playerView.setPlayer(player);
            // After preparing the source, the player gets startPositionMs and then true, and only
            // then are the listeners attached.
            player.a(buildMediaSource(videoUri), true , false);
            player.a(startPositionMs);
            player.a(true);
            attachPlayerListeners();
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(getApplicationContext(),"some error Occurs");
        }
        }
        private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    // The bar is updated, and the next run scheduled 1000 ms later, only while
                    // player.B() is true. Once it turns false the loop stops until the next
                    // STATE_READY schedules it again.
                    if (progressSeek != null && player.B()) {
                        progressSeek.setProgress((int) player.O());
                    }
                    if (player.B()) {
                          progressSeek.postDelayed(progressUpdater, 1000);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                AppUtils.showToast(getApplicationContext(),"Some Error Occurs");
            }
        }
        };
        private void releasePlayer() {
        // With no player this does nothing, so startPlayback and onDestroy can both call it
        // whatever the current state.
        if (player!=null){
            player.c();
            player = null;
            trackSelector = null;
        }
        }
        public int computeProgressPercent(long currentPosition,long totalDuration){
        Double percentage = 0.0;
        // Both values are cut to whole seconds first. Example: 90,500 ms of 180,000 ms gives 90 /
        // 180 = 0.5, which is 50. A duration under one second makes the divisor 0. The division is
        // in double, so a zero position gives NaN (intValue 0), and any other position gives
        // Infinity (intValue Integer.MAX_VALUE).
        long currentSeconds = (int) (currentPosition / 1000);
        long totalDurationSeconds = (int) (totalDuration / 1000);

        percentage = (((double)currentSeconds / totalDurationSeconds) * 100);
        return percentage.intValue();
    }
}
