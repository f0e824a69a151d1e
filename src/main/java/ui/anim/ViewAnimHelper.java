/*
 * Wraps a View's ViewPropertyAnimator behind a weak reference, so chained setters for alpha,
 * translation, duration, delay and interpolator reach view.animate() only while the view is
 * reachable and do nothing once it is collected. bindListener adapts androidx
 * ViewPropertyAnimatorListener callbacks to the platform Animator callbacks. Below API 16,
 * setListener stores the caller's listener as a view tag and installs CompatListener instead.
 * CompatListener runs the one-shot startAction and endAction and switches the layer type around
 * the animation before forwarding to the tagged listener.
 */
package ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import java.lang.ref.WeakReference;

public final class ViewAnimHelper {
    // View tag key under which the caller's listener is kept on pre-16 devices
    private static final int LISTENER_TAG_ID = 2113929216;

    /**
     * CompatListener clears each action field before running it, so an action fires at most once
     * and may set a new action from inside run.
     */
    Runnable startAction = null;
    Runnable endAction = null;

    /**
     * -1 means no layer type is saved; a higher value makes CompatListener use a hardware layer
     * during the animation and restore this value at the end.
     */
    int layerType = -1;

    /**
     * Held weakly so this helper does not extend the view's lifetime; every method reads it again
     * and skips the work when it is gone.
     */
    private WeakReference<View> viewRef;

    ViewAnimHelper(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Passes the view instead of the Animator to each callback; a null listener clears any
     * listener set earlier on the animator.
     */
    private void bindListener(final View view, final ViewPropertyAnimatorListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.onAnimationCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public ViewAnimHelper setAlpha(float value) {
        View view = this.viewRef.get();
        if (view != null) view.animate().alpha(value);
        return this;
    }

    public void cancel() {
        View view = this.viewRef.get();
        if (view != null) view.animate().cancel();
    }

    /**
     * Returns 0 once the view has been collected.
     */
    public long getDuration() {
        View view = this.viewRef.get();
        return view != null ? view.animate().getDuration() : 0;
    }

    public ViewAnimHelper setDuration(long duration) {
        View view = this.viewRef.get();
        if (view != null) view.animate().setDuration(duration);
        return this;
    }

    public ViewAnimHelper setInterpolator(Interpolator interpolator) {
        View view = this.viewRef.get();
        if (view != null) view.animate().setInterpolator(interpolator);
        return this;
    }

    /**
     * From API 16 the listener is bound directly. Below that the tag keeps it, and CompatListener,
     * which holds this helper, handles the layer type and actions before fetching the listener
     * from the tag.
     */
    public ViewAnimHelper setListener(final ViewPropertyAnimatorListener listener) {
        View view = this.viewRef.get();
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bindListener(view, listener);
            } else {
                view.setTag(LISTENER_TAG_ID, listener);
                bindListener(view, new CompatListener(this));
            }
        }
        return this;
    }

    public ViewAnimHelper setStartDelay(long delay) {
        View view = this.viewRef.get();
        if (view != null) view.animate().setStartDelay(delay);
        return this;
    }

    public ViewAnimHelper setUpdateListener(final ViewPropertyAnimatorUpdateListener listener) {
        View view = this.viewRef.get();
        // ViewPropertyAnimator gained setUpdateListener in API 19, so on older devices nothing is
        // set and the listener never fires.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.animate().setUpdateListener(listener != null ? new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    listener.onAnimationUpdate(view);
                }
            } : null);
        }
        return this;
    }

    public void start() {
        View view = this.viewRef.get();
        if (view != null) view.animate().start();
    }

    public ViewAnimHelper setTranslationY(float targetY) {
        View view = this.viewRef.get();
        if (view != null) view.animate().translationY(targetY);
        return this;
    }

    static class CompatListener implements ViewPropertyAnimatorListener {
        /**
         * Guards against a repeated end callback below API 16: after one end, further end calls
         * skip the actions and listener until onAnimationStart resets it.
         */
        boolean ended;

        ViewAnimHelper owner;

        CompatListener(ViewAnimHelper owner) {
            this.owner = owner;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onAnimationEnd(View target) {
            // The layer type is restored before the ended check, so this still happens on a
            // repeated end call; resetting to -1 keeps a later end from restoring it again.
            if (owner.layerType > -1) {
                target.setLayerType(owner.layerType, null);
                owner.layerType = -1;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && ended) {
                return;
            }

            if (owner.endAction != null) {
                Runnable action = owner.endAction;
                owner.endAction = null;
                action.run();
            }

            // The listener is read from the tag on each callback rather than cached, so a later
            // setListener replaces it for callbacks still to come; a tag of any other type is
            // ignored.
            Object value = target.getTag(LISTENER_TAG_ID);
            ViewPropertyAnimatorListener listener = (value instanceof ViewPropertyAnimatorListener) ? (ViewPropertyAnimatorListener) value : null;
            if (listener != null) {
                listener.onAnimationEnd(target);
            }
            ended = true;
        }

        @Override
        public void onAnimationStart(View target) {
            ended = false;
            if (owner.layerType > -1) {
                // Switches to a hardware layer only when a layer type was saved, and
                // onAnimationEnd puts the saved type back.
                target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            if (owner.startAction != null) {
                Runnable action = owner.startAction;
                owner.startAction = null;
                action.run();
            }

            Object value = target.getTag(LISTENER_TAG_ID);
            ViewPropertyAnimatorListener listener = (value instanceof ViewPropertyAnimatorListener) ? (ViewPropertyAnimatorListener) value : null;
            if (listener != null) {
                listener.onAnimationStart(target);
            }
        }

        @Override
        public void onAnimationCancel(View target) {
            // Cancel only forwards to the tagged listener; the layer type, endAction and ended
            // flag are left to onAnimationEnd.
            Object value = target.getTag(LISTENER_TAG_ID);
            ViewPropertyAnimatorListener listener = (value instanceof ViewPropertyAnimatorListener) ? (ViewPropertyAnimatorListener) value : null;
            if (listener != null) {
                listener.onAnimationCancel(target);
            }
        }
    }

}
