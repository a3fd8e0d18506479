// Stand-in for the equalizer fragment (com.bullhead.equalizer, under the shrunk names the player
// calls): one SeekBar per band of android.media.audiofx.Equalizer on the given audio session,
// each setting its band's level, over an opaque background. Views are built in code.
package com.bullhead.equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class a_2 extends Fragment {

    private static final String ARG_COLOR = "accent_color";
    private static final String ARG_SESSION_ID = "audio_session_id";
    private static final int BACKGROUND = 0xFF212121;

    private Equalizer equalizer;

    public a_2() {
    }

    /** newBuilder. */
    public static h_2 l0() {
        return new h_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int accentColor = args.getInt(ARG_COLOR, Color.WHITE);
        int sessionId = args.getInt(ARG_SESSION_ID, 0);

        ScrollView root = new ScrollView(requireContext());
        root.setBackgroundColor(BACKGROUND);
        // Opaque to touches too: nothing reaches the player underneath.
        root.setClickable(true);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bands = new LinearLayout(requireContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        bands.setPadding(padding, padding, padding, padding);
        root.addView(bands, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = text("Equalizer");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(accentColor);
        bands.addView(title);

        try {
            equalizer = new Equalizer(0, sessionId);
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            equalizer = null;
            bands.addView(text("The equalizer is not available for this audio."));
            return root;
        }

        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];
        short bandCount = equalizer.getNumberOfBands();
        for (short band = 0; band < bandCount; band++) {
            final short thisBand = band;
            bands.addView(text(formatFrequency(equalizer.getCenterFreq(band))));
            SeekBar seekBar = new SeekBar(requireContext());
            seekBar.setMax(range[1] - minLevel);
            seekBar.setProgress(currentLevel(band, minLevel, range[1]) - minLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (equalizer != null) {
                        equalizer.setBandLevel(thisBand, (short) (minLevel + progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            bands.addView(seekBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /** The band's level; where the effect cannot report one not set before (as on a test host), flat (0). */
    private short currentLevel(short band, short minLevel, short maxLevel) {
        try {
            return equalizer.getBandLevel(band);
        } catch (RuntimeException e) {
            return (short) Math.max(minLevel, Math.min(maxLevel, 0));
        }
    }

    private TextView text(String value) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(0, dp(8), 0, dp(4));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Center frequencies come in milliHertz. */
    private static String formatFrequency(int milliHertz) {
        int hertz = milliHertz / 1000;
        return hertz >= 1000 ? (hertz / 1000f) + " kHz" : hertz + " Hz";
    }

    /** Builder (newBuilder). */
    public static class h_2 {

        private int accentColor = Color.WHITE;
        private int audioSessionId;

        /** setAccentColor. */
        public h_2 a(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        /** setAudioSessionId. */
        public h_2 b(int audioSessionId) {
            this.audioSessionId = audioSessionId;
            return this;
        }

        /** build. */
        public a_2 a() {
            Bundle args = new Bundle();
            args.putInt(ARG_COLOR, accentColor);
            args.putInt(ARG_SESSION_ID, audioSessionId);
            a_2 fragment = new a_2();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
