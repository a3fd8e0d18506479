// Stand-in for the media engine's PlayerView: a FrameLayout for XML layouts that holds the player
// and the resize mode it is given. The stand-in engine does not decode, so nothing is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import w1.a0_2;

public class PlayerView extends FrameLayout {

    private a0_2 player;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(a0_2 player) {
        this.player = player;
    }

    /**
     * Only stored here; the media engine's PlayerView resizes its content frame by this mode.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
