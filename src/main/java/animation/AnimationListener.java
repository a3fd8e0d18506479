package animation;

import android.view.View;

/**
 * Start, end and cancel of an animation run by ViewAnimatorCompat on the given view.
 */
public interface AnimationListener {

    /**
     * All three receive the view being animated.
     */
    void onStart(View v);

    void onEnd(View v);

    void onCancel(View v);
}
