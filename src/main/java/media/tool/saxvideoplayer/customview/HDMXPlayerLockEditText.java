/*
 * Draws a PIN-entry field: instead of the normal EditText look, it paints one box or underline per
 * allowed character and centers each entered character, or a mask character, in its box.
 * readAttributes sets up the paints, sizes, mask and listeners at construction; onSizeChanged then
 * lays out the boxes and their text baselines, which onDraw reads on every draw. onTextChanged
 * clears the error flag and either animates the newest character or, without animation, calls the
 * OnPinEnteredListener once the text reaches maxLength; the animated paths call it when the
 * animation ends. setMaxLength changes the box count and rebuilds the layout.
 */
package media.tool.saxvideoplayer.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import media.tool.saxvideoplayer.R;

import androidx.core.text.TextUtilsCompat;

import androidx.core.view.ViewCompat;

public class HDMXPlayerLockEditText extends AppCompatEditText {

    /**
     * Optional per-box background; when it is null, onDraw draws a line for each box with
     * linePaint instead.
     */
    protected Drawable boxDrawable;
    protected float boxWidth;
    protected Paint charPaint;
    /**
     * Paint for the newest character only; the animations change its size or alpha without
     * touching charPaint.
     */
    protected Paint lastCharPaint;
    protected Paint hintPaint;
    protected Paint linePaint;

    /**
     * One rectangle per box, rebuilt by onSizeChanged; null until the first layout, which
     * onTextChanged checks before animating.
     */
    protected RectF[] boxes;
    protected boolean animateLastChar = false;
    /**
     * Read from attribute index 0: 0 grows the last character, other values slide it in and fade
     * it; animateLastChar is true only for values above -1.
     */
    protected int animationStyle = 0;

    protected View.OnClickListener clickListener;
    /**
     * Text baseline per box, indexed like boxes; animateCharAdded moves one entry while it runs.
     */
    protected float baselines[];

    /**
     * Set by setError and cleared by every text change; while true, boxes and lines take the
     * state_active color.
     */
    protected boolean hasError = false;
    protected boolean boxesAtTop = false;
    protected float normalStrokeWidth = 1;
    protected float focusedStrokeWidth = 2;

    protected String maskText = null;
    /**
     * Cache reused by getMaskChars, which grows or trims it to the text length.
     */
    protected StringBuilder maskChars = null;

    protected int maxLength = 4;
    /**
     * Float copy of maxLength used for the box count and the width math; setMaxLength keeps the
     * two equal.
     */
    protected float pinCount = maxLength;
    protected ColorStateList textColors;
    protected OnPinEnteredListener pinListener = null;

    protected String placeholder = null;


    // attributes
    protected float boxSpacing = 24;
    protected float bottomOffset = 8;

    protected ColorStateList colorStates;
    protected Rect textBounds = new Rect();
    /**
     * Pairs row by row with stateColors: selected, active, focused and not focused.
     * getColorForState returns the first row that matches, so the order decides which color wins.
     */
    protected int[][] stateList = {{android.R.attr.state_selected},
                                   {android.R.attr.state_active},
                                   {android.R.attr.state_focused},
                                   {-android.R.attr.state_focused}};
    protected int[] stateColors = new int[]{ Color.RED, Color.WHITE, Color.BLACK, Color.GRAY };

    public HDMXPlayerLockEditText(Context context) {
        super(context);
        colorStates = new ColorStateList(stateList, stateColors);
        readAttributes(context, null);
    }

    public HDMXPlayerLockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorStates = new ColorStateList(stateList, stateColors);
        readAttributes(context, attrs);
    }

    public HDMXPlayerLockEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorStates = new ColorStateList(stateList, stateColors);
        readAttributes(context, attrs);
    }

    /**
     * Looks up the color for the given states, falling back to gray when no row matches.
     */
    private int getStateColor(int... states) {
        return colorStates.getColorForState(states, Color.GRAY);
    }

    /**
     * Grows the last character's text size from 1 px to the field's text size over 200 ms with
     * overshoot; onDraw draws that character with lastCharPaint, so it appears to pop in. If this
     * change filled the field, the listener fires when the animation ends rather than at once.
     */
    private void animateCompletion() {
        ValueAnimator va = ValueAnimator.ofFloat(1f, getPaint().getTextSize());
        va.setDuration(200);
        va.setInterpolator(new OvershootInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                lastCharPaint.setTextSize((float) animator.getAnimatedValue());
                invalidate();
            }
        });

        if (getText().length() == maxLength && pinListener != null) {
            va.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pinListener.onPinEntered(getText());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        va.start();
    }

    @SuppressLint("ResourceType")
    private void readAttributes(Context context, AttributeSet attrs) {
        // The defaults are in dp and are turned into pixels first so they can serve as
        // getDimension fallbacks; at density 2 the spacing of 24 becomes 48 px.
        float multi = context.getResources().getDisplayMetrics().density;
        normalStrokeWidth *= multi;
        focusedStrokeWidth *= multi;
        boxSpacing *= multi;
        bottomOffset *= multi;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinEntryEditText, 0, 0);

        try {
            // get the animation style.
            TypedValue animationValue = new TypedValue();
            // Index 0 is read as a raw value so that its integer data gives the style number.
            typedArray.getValue(0, animationValue);
            animationStyle = animationValue.data;

            maskText = typedArray.getString(3);
            placeholder = typedArray.getString(8);
            normalStrokeWidth = typedArray.getDimension(6, normalStrokeWidth);
            focusedStrokeWidth = typedArray.getDimension(7, focusedStrokeWidth);
            boxSpacing = typedArray.getDimension(4, boxSpacing);
            bottomOffset = typedArray.getDimension(9, bottomOffset);
            boxesAtTop = typedArray.getBoolean(2, boxesAtTop);

            boxDrawable = typedArray.getDrawable(1);

            ColorStateList baseColorStates = typedArray.getColorStateList(5);
            if (baseColorStates != null) {
                colorStates = baseColorStates;
            }

            typedArray.recycle();

            // Copies of the field's own paint, so they share its text size and typeface but can
            // change color, size and alpha on their own.
            charPaint = new Paint(getPaint());
            lastCharPaint = new Paint(getPaint());
            hintPaint = new Paint(getPaint());

            linePaint = new Paint(getPaint());
            linePaint.setStrokeWidth(normalStrokeWidth);

            TypedValue tv = new TypedValue();
            // Overwrites the selected, active and focused entries of stateColors; outside the
            // layout preview, the last two use the pin_normal color resource.
            context.getTheme().resolveAttribute(R.attr.colorControlActivated, tv, true);
            stateColors[0] = tv.data;
            stateColors[1] = isInEditMode() ? Color.GRAY : ContextCompat.getColor(context, R.color.pin_normal);
            stateColors[2] = isInEditMode() ? Color.GRAY : ContextCompat.getColor(context, R.color.pin_normal);

            // Removes the standard EditText background so only the boxes or lines are visible.
            setBackgroundResource(0);
            // Reads android:maxLength straight from the XML, default 4 (also for a view made in
            // code). pinCount follows it so the number of boxes equals the length limit.
            this.maxLength = attrs == null ? 4 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
            this.pinCount = this.maxLength;

            // disable custom action mode callback.
            super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                // Returning false here stops the selection menu from opening; the public setter
                // below throws, so this callback cannot be replaced.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {

                }
            });

            // disable OnClickListener.
            // If you want a callback on click, please use setOnClickListener(View.OnClickListener).
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap puts the cursor at the end, so input always appends to the last
                    // box and deletes from there.
                    setSelection(getText().length());
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            // disable OnLongClickListener.
            super.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so it starts no text selection, and
                    // the cursor is also moved to the end.
                    setSelection(getText().length());
                    return true;
                }
            });

            // Checks the password variation bits of the input type; a password field without a
            // mask of its own gets the dot mask.
            if (((getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                TextUtils.isEmpty(maskText) ||
                ((getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) &&
                TextUtils.isEmpty(maskText)) {

                // 25CF large center heavy dot
                maskText = "\u25CF";
            }

            if (!TextUtils.isEmpty(maskText)) {
                maskChars = getMaskChars();
            }

            // Measures a tall glyph to get the text height that onSizeChanged uses to size the
            // boxes.
            getPaint().getTextBounds("|", 0, 1, textBounds);

            animateLastChar = (animationStyle > -1);
        } catch (Throwable e) {
            typedArray.recycle();
        }
    }

    private void animateCharAdded(CharSequence text, final int index) {
        // Resets this box's baseline to its rest position, then slides the character up from one
        // text size lower to that position over 300 ms with overshoot.
        baselines[index] = boxes[index].bottom - bottomOffset;
        ValueAnimator va = ValueAnimator.ofFloat(baselines[index] + getPaint().getTextSize(), baselines[index]);
        va.setDuration(300);
        va.setInterpolator(new OvershootInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                baselines[index] = (float) animator.getAnimatedValue();
                invalidate();
            }
        });

        lastCharPaint.setAlpha(255);
        // Fades the newest character in from transparent to opaque while it slides.
        ValueAnimator fader = ValueAnimator.ofInt(0, 255);
        fader.setDuration(300);
        fader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                lastCharPaint.setAlpha((int) animator.getAnimatedValue());
            }
        });

        AnimatorSet set = new AnimatorSet();

        // When this character fills the field, the listener waits until both animations have
        // ended.
        if (text.length() == maxLength && pinListener != null) {
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pinListener.onPinEntered(getText());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        set.playTogether(va, fader);
        set.start();
    }

    /**
     * Returns the text to draw: the mask characters when a mask is set, otherwise the entered text.
     *
     * @return the text for drawing.
     */
    private CharSequence getFullText() {
        return TextUtils.isEmpty(maskText) ? getText() : getMaskChars();
    }

    /**
     * Keeps one mask string per entered character.
     */
    private StringBuilder getMaskChars() {
        if (maskChars == null) {
            maskChars = new StringBuilder();
        }
        
        // Example with a one-character mask: text of length 2 and three cached mask characters
        // removes one; text of length 3 and two cached characters appends one.
        int textLength = getText().length();
        while (maskChars.length() != textLength) {
            if (maskChars.length() < textLength) {
                maskChars.append(maskText);
            } else {
                maskChars.deleteCharAt(maskChars.length() - 1);
            }
        }
        
        return maskChars;
    }

    /**
     * Error takes priority over focus. While focused, the stroke is thicker and uses the selected
     * color when hasVal is true, otherwise the focused color; unfocused, it is thin and uses the
     * not-focused color. The error branch leaves the width as it was.
     */
    public void updateStrokeColor(boolean hasVal) {
        if (hasError) {
            linePaint.setColor(getStateColor(android.R.attr.state_active));
        } else if (isFocused()) {
            linePaint.setStrokeWidth(focusedStrokeWidth);
            linePaint.setColor(getStateColor(android.R.attr.state_focused));
            if (hasVal) {
                linePaint.setColor(getStateColor(android.R.attr.state_selected));
            }
        } else {
            linePaint.setStrokeWidth(normalStrokeWidth);
            linePaint.setColor(getStateColor(-android.R.attr.state_focused));
        }
    }

    /**
     * Called only when boxDrawable is set. While the view has focus, the box where the next
     * character goes gets focused plus selected, filled boxes get focused plus checked, and the
     * rest get focused only.
     */
    public void updateDrawableState(boolean filled, boolean focused) {
        if (hasError) {
            boxDrawable.setState(new int[]{android.R.attr.state_active});
        } else if (isFocused()) {
            boxDrawable.setState(new int[]{android.R.attr.state_focused});
            if (focused) {
                boxDrawable.setState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected});
            } else if (filled) {
                boxDrawable.setState(new int[]{android.R.attr.state_focused, android.R.attr.state_checked});
            }
        } else {
            boxDrawable.setState(new int[]{-android.R.attr.state_focused});
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws the mask characters when a mask exists, so the real PIN never reaches the canvas.
        CharSequence text = getFullText();
        int textLength = text.length();
        float[] textWidths = new float[textLength];

        getPaint().getTextWidths(text, 0, textLength, textWidths);

        float[] measuredHintTextWidths = null;
        float hintWidth = 0;
        if (this.placeholder != null) {
            measuredHintTextWidths = new float[this.placeholder.length()];
            // The hint width is the sum of the placeholder's glyph widths, so the whole
            // placeholder is centered in each empty box.
            getPaint().getTextWidths(this.placeholder, measuredHintTextWidths);
            for (float w : measuredHintTextWidths) {
                hintWidth += w;
            }
        }

        // Relies on boxes and baselines from onSizeChanged, each holding pinCount entries.
        for (int i = 0; i < pinCount; i++) {
            if (boxDrawable != null) {
                updateDrawableState(i < textLength, i == textLength);
                boxDrawable.setBounds((int) boxes[i].left, (int) boxes[i].top, (int) boxes[i].right, (int) boxes[i].bottom);
                boxDrawable.draw(canvas);
            }

            float middle = boxes[i].left + boxWidth / 2f;
            // Empty boxes show the placeholder; the newest character uses lastCharPaint when
            // animation is on, and the others use charPaint.
            if (textLength <= i) {
                if (this.placeholder != null) {
                    canvas.drawText(this.placeholder,
                        middle - hintWidth / 2f,
                        baselines[i],
                        hintPaint);
                }
            } else if (animateLastChar && i == textLength - 1) {
                canvas.drawText(text, i, i + 1,
                    middle - textWidths[i] / 2, baselines[i], lastCharPaint);
            } else {
                canvas.drawText(text, i, i + 1,
                    middle - textWidths[i] / 2, baselines[i], charPaint);
            }

            if (boxDrawable == null) {
                // Without a drawable the box has equal top and bottom, so this draws an underline;
                // i <= textLength highlights the filled boxes and the next empty one.
                updateStrokeColor(i <= textLength);
                canvas.drawLine(boxes[i].left, boxes[i].top, boxes[i].right, boxes[i].bottom, linePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Colors are read here, after inflation, so the paints copied earlier pick up the text and
        // hint colors.
        textColors = getTextColors();
        if (textColors != null) {
            lastCharPaint.setColor(textColors.getDefaultColor());
            charPaint.setColor(textColors.getDefaultColor());
            hintPaint.setColor(getCurrentHintTextColor());
        }

        int availableWidth = getWidth() - ViewCompat.getPaddingEnd(this) - ViewCompat.getPaddingStart(this);
        // Example: with 300 px free, 4 boxes and a spacing of 48 px, each box is (300 - 3*48)/4 =
        // 39 px; a negative spacing gives 300/7 ≈ 42.9 px, with gaps as wide as the boxes.
        if (boxSpacing < 0) {
            // Boxes and the gaps between them share the width equally
            boxWidth = availableWidth / (pinCount * 2 - 1);
        } else {
            // Fixed spacing in pixels.
            boxWidth = (availableWidth - (pinCount - 1) * boxSpacing) / pinCount;
        }

        boxes = new RectF[(int) pinCount];
        baselines = new float[(int) pinCount];
        int bottom = getHeight() - getPaddingBottom();
        int left;
        // The direction comes from the default locale, not from the view's layout direction. In
        // right-to-left, the first box sits at the right edge and each next one steps left.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        Integer layoutDirectionRTL = null;
        if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
            layoutDirectionRTL = 1;
        }
        if (layoutDirectionRTL != null) {
            left = (int) (getWidth() - ViewCompat.getPaddingStart(this) - boxWidth);
        } else {
            left = ViewCompat.getPaddingStart(this);
        }

        int multi = 1;
        if (layoutDirectionRTL != null) {
            multi = -1;
        }

        for (int i = 0; i < pinCount; i++) {
            // Each box starts flat on the bottom padding line; with no drawable it stays flat and
            // becomes an underline.
            boxes[i] = new RectF(left, bottom, left + boxWidth, bottom);

            if (boxDrawable != null) {
                // At the top, the box spans from the top padding down and its width is set to its
                // height, making it square; otherwise it is raised by the text height plus twice
                // the bottom offset.
                if (boxesAtTop) {
                    boxes[i].top = getPaddingTop();
                    boxes[i].right = boxes[i].height() + left;
                } else {
                    boxes[i].top -= textBounds.height() + bottomOffset * 2;
                }
            }

            if (boxSpacing < 0) {
                // A negative spacing steps by two box widths, leaving a gap one box wide.
                left = (int) (left + multi * boxWidth * 2);
            } else {
                left = (int) (left + multi * (boxWidth + boxSpacing));
            }

            baselines[i] = boxes[i].bottom - bottomOffset;
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Any edit clears the error state.
        setError(false);

        // Animation needs laid-out boxes; before layout, or with animation off, the else branch
        // notifies as soon as the text is full.
        if (boxes != null && animateLastChar) {
            if (animationStyle == -1) {
                invalidate();
            } else if (lengthAfter > lengthBefore) {
                if (animationStyle == 0) {
                    animateCompletion();
                } else {
                    // start is the index of the inserted character, which selects the box whose
                    // baseline moves.
                    animateCharAdded(text, start);
                }
            }
        } else if (pinListener != null && text.length() == this.maxLength) {
            pinListener.onPinEntered(text);
        }
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        pinListener = listener;
    }

    /**
     * Only sets the flag; the new color shows on the next draw, and the next text change clears it
     * again.
     */
    public void setError(boolean isFailed) {
        hasError = isFailed;
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Throws so that the internal callback blocking the selection menu cannot be replaced.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    /**
     * Keeps maxLength, pinCount and the length filter equal, lays the boxes out again for the new
     * count, and clears the current text.
     */
    public void setMaxLength(int limit) {
        // onSizeChanged is called directly because boxes and baselines are sized by pinCount;
        // without it, onDraw would index arrays of the old length.
        this.maxLength = limit;
        this.pinCount = limit;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        setText(null);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stored instead of being passed to super, because the internal click listener must stay
        // installed; that listener calls this one after moving the cursor.
        this.clickListener = listener;
    }

    /**
     * Receives the entered text, never the mask, once its length reaches maxLength.
     */
    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }
}
