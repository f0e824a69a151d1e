/*
 * Builds animators that change the reveal circle of a CircularRevealWidget, plus a listener that
 * manages the widget's reveal cache around a run. Below API 21 the animator only moves the
 * widget's RevealInfo. From API 21 it also runs a platform circular reveal on the same view, and
 * both animators are played together. On API 21 and later the caller must give the widget a
 * non-null RevealInfo before building the animator, because its radius is the starting radius of
 * the platform reveal.
 */
package animation.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimations {

    public static Animator createRevealAnimator(
            final CircularRevealWidget revealable, float centerX, float centerY, float newRevealRadius) {
        // Animates the widget's reveal property from its current value to a new RevealInfo with
        // the given centre and radius, using the widget's own evaluator to step between the two.
        Animator revealInfoAnimator =
                ObjectAnimator.ofObject(
                        revealable,
                        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                        new CircularRevealWidget.RevealInfo(centerX, centerY, newRevealRadius));

        // If the SDK version is less than 21, then Android has no support for a reveal animation.
        // Return the basic ObjectAnimator implementation instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return revealInfoAnimator;
        }

        // The current radius becomes the start radius of the platform reveal, so the two animators
        // begin from the same circle.
        CircularRevealWidget.RevealInfo currentRevealInfo = revealable.getRevealInfo();
        if (currentRevealInfo == null) {
            throw new IllegalStateException(
                    "Caller must set a non-null RevealInfo before calling this.");
        }
        // The widget must also be a View for this cast to work. The centre is truncated to int, so
        // a centre of 10.7 becomes 10.
        Animator revealCircularAnimator =
                ViewAnimationUtils.createCircularReveal(
                        (View) revealable,
                        (int) centerX,
                        (int) centerY,
                        currentRevealInfo.radius,
                        newRevealRadius);

        AnimatorSet revealAnimatorSet = new AnimatorSet();

        // Both animators start at the same moment, so the widget's RevealInfo and the platform
        // clip change together.
        revealAnimatorSet.playTogether(revealInfoAnimator, revealCircularAnimator);

        return revealAnimatorSet;
    }

    /**
     * Meant to be attached to an animator from createRevealAnimator: it builds the widget's reveal
     * cache when the run starts and destroys it when the run ends.
     */
    public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget revealable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                revealable.destroyCircularRevealCache();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                revealable.buildCircularRevealCache();
            }
        };
    }
}
