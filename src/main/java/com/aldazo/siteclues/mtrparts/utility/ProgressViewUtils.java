/*
 * Fades the full-screen progress overlay in and out. show and hide reject any view whose id is not
 * element_progress_overlay, and both use doAction for the animation.
 */
package com.aldazo.siteclues.mtrparts.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.aldazo.siteclues.mtrparts.R;

public final class ProgressViewUtils {
    public static void show(final View progressView) {
        if (progressView.getId() != R.id.element_progress_overlay) {
            throw new IllegalStateException("should be used for progress overlay only");
        } else {
            doAction(progressView, View.VISIBLE, .6f);
        }
    }

    public static void hide(final View progressView) {
        // Unlike show, hide accepts a null view, which doAction then ignores.
        if (progressView != null && progressView.getId() != R.id.element_progress_overlay) {
            throw new IllegalStateException("should be used for progress overlay only");
        } else {
            doAction(progressView, View.GONE, 0.0f);
        }
    }

    /**
     * Does nothing when the view already has the target visibility. For show, alpha starts at 0,
     * the view turns visible and fades to 0.6 over 200 ms. For hide, the view stays visible while
     * it fades to 0, and only the end listener sets GONE.
     */
    private static void doAction(final View view, final int visibility, final float alpha) {
        if (view != null && view.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                view.setAlpha(0.0f);
            }

            view.setVisibility(View.VISIBLE);
            ViewPropertyAnimator animator = view.animate().setDuration(200);
            animator.alpha(visibility == View.VISIBLE ? alpha : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            });
        }
    }
}
