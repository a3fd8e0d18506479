/*
 * Chainable wrapper that forwards animation settings to a View's property animator through a weak
 * reference, so holding the wrapper does not keep the view alive; each call fetches the view again
 * and does nothing if it is gone. On API 16 and above a caller's listener is adapted straight onto
 * the animator. Below that, the listener is stored as a view tag and an AnimatorListenerBridge
 * reads it back on each event. The bridge also runs the one-shot startAction and endAction and
 * switches the layer type around the animation, reading and clearing the fields the wrapper holds.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 Wraps a View's property animator; every call is a no-op once the view has been collected.
 **/
public final class ViewAnimatorCompat {

  /**
   * Weak, so a collected view turns every setter into a no-op that still returns this for
   * chaining.
   */
  private WeakReference<View> viewRef;

  /**
   * Run once by the bridge on start and then cleared to null, so each action fires at most once.
   */
  Runnable startAction = null;
  Runnable endAction = null;
  /**
   * -1 means no layer switch; any value above -1 makes the bridge use a hardware layer while
   * running and restore this value on end.
   */
  int layerType = -1;

  /**
   * Adapts the AnimationListener onto the animator's listener and forwards cancel, end and start
   * with the view. A null listener clears any listener already set.
   */
  private void bindListener(View view, final AnimationListener listener) {
    if (listener != null) {
      view.animate().setListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationCancel(Animator animation) {
          listener.onCancel(view);
        }

        @Override public void onAnimationEnd(Animator animation) {
          listener.onEnd(view);
        }

        @Override public void onAnimationStart(Animator animation) {
          listener.onStart(view);
        }
      });
    } else {
      view.animate().setListener(null);
    }
  }

  ViewAnimatorCompat(View v) {
    viewRef = new WeakReference<>(v);
  }

  public ViewAnimatorCompat setAlpha(float value) {
    View view = viewRef.get();
    if (view != null) {
      view.animate().alpha(value);
    }
    return this;
  }

  public ViewAnimatorCompat setDuration(long value) {
    View view = viewRef.get();
    if (view != null) {
      view.animate().setDuration(value);
    }
    return this;
  }

  public ViewAnimatorCompat setInterpolator(Interpolator value) {
    View view = viewRef.get();
    if (view != null) {
      view.animate().setInterpolator(value);
    }
    return this;
  }

  public ViewAnimatorCompat setUpdateListener(final ViewUpdateCallback listener) {

    // Final so the update callback can pass the same view to the listener on every frame.
    final View view = viewRef.get();
    // Below API 19 (KITKAT) the call changes nothing, and any earlier update listener stays.
    if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ValueAnimator.AnimatorUpdateListener updateListener = null;
      if (listener != null) {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {

          @Override public void onAnimationUpdate(ValueAnimator animation) {
            listener.onUpdate(view);
          }
        };
      }
      // Passing null when no listener is given removes a previously set update listener.
      view.animate().setUpdateListener(updateListener);
    }
    return this;
  }

  public ViewAnimatorCompat setListener(final AnimationListener listener) {
    View view = viewRef.get();
    if (view != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        bindListener(view, listener);
      } else {
        // Before API 16 the listener is kept in a view tag and reached through the bridge
        view.setTag(0x7e000000, listener);

        // The bridge reads the listener back from the tag on each event, so setting a new tag
        // later changes which listener is called.
        bindListener(view, new AnimatorListenerBridge(this));
      }
    }
    return this;
  }

  public void cancel() {
    View view = viewRef.get();
    if (view != null) {
      view.animate().cancel();
    }
  }

  public long getDuration() {
    View view = viewRef.get();
    if (view != null) {
      return view.animate().getDuration();
    }
    // 0 is returned when the view has been collected, not the animator's default duration.
    return 0;
  }

  public ViewAnimatorCompat setTranslationY(float value) {
    View view = viewRef.get();
    if (view != null) {
      view.animate().translationY(value);
    }
    return this;
  }

  public ViewAnimatorCompat setStartDelay(long value) {
    View view = viewRef.get();
    if (view != null) {
      view.animate().setStartDelay(value);
    }
    return this;
  }

  public void start() {
    View view = viewRef.get();
    if (view != null) {
      view.animate().start();
    }
  }

  /**
   * Forwards animator events to the listener held in the view tag, and applies the owner's actions
   * and layer type around them.
   */
  static class AnimatorListenerBridge implements AnimationListener {

    ViewAnimatorCompat owner;
    /**
     * Reset on each start; set after the first end so a repeated end is ignored before API 16.
     */
    boolean ended;

    AnimatorListenerBridge(ViewAnimatorCompat owner) {
      this.owner = owner;
    }

    @Override public void onCancel(View view) {
      Object tag = view.getTag(0x7e000000);
      AnimationListener listener = null;
      if (tag instanceof AnimationListener) {
        listener = (AnimationListener) tag;
      }

      if (listener != null) {
        listener.onCancel(view);
      }
    }

    @Override public void onEnd(View view) {
      // Restores the saved layer type, then resets it to -1 so a second end does not apply it
      // again.
      if (owner.layerType > -1) {
        view.setLayerType(owner.layerType, null);
        owner.layerType = -1;
      }
      // On API 16 and above this block always runs; below it, it runs once per start.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || !ended) {
        if (owner.endAction != null) {
          // The field is cleared before run() so an action that schedules a new end action is not
          // wiped out afterwards.
          Runnable end = owner.endAction;
          owner.endAction = null;
          end.run();
        }
        Object tag = view.getTag(0x7e000000);
        AnimationListener listener = null;
        if (tag instanceof AnimationListener) {
          listener = (AnimationListener) tag;
        }

        if (listener != null) {
          listener.onEnd(view);
        }
        ended = true;
      }
    }

    @Override public void onStart(View view) {
      ended = false;
      if (owner.layerType > -1) {
        // The layer type only gates this switch; the type itself is applied on end.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      if (owner.startAction != null) {
        Runnable start = owner.startAction;
        owner.startAction = null;
        start.run();
      }
      Object tag = view.getTag(0x7e000000);
      AnimationListener listener = null;
      if (tag instanceof AnimationListener) {
        listener = (AnimationListener) tag;
      }

      if (listener != null) {
        listener.onStart(view);
      }
    }
  }
}
