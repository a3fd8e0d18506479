package animation;

import android.view.View;

/**
 * Called on every frame of an animation run by ViewAnimatorCompat on the given view.
 */
public interface ViewUpdateCallback {

    /**
     * Runs once per frame, so work here should stay short.
     */
    void onUpdate(View v);
}
