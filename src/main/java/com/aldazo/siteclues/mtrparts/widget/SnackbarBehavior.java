package com.aldazo.siteclues.mtrparts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Keeps the pager indicator clear of snackbars in a CoordinatorLayout.
 */
public class SnackbarBehavior extends CoordinatorLayout.Behavior<CircleIndicator> {
    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isSnackbarView(View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, CircleIndicator child, View dependency) {
        return isSnackbarView(dependency);
    }

    // Moves the indicator up by the height of any overlapping snackbar
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, CircleIndicator child, View dependency) {
        float translationY = 0.0F;
        List<View> list = parent.getDependencies(child);
        int i = 0;
        int j = list.size();

        while(i < j) {
            View view = list.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                // translationY only ever decreases from 0, so the indicator never moves down. A 48
                // px snackbar at translation 0 gives -48, and with several the largest lift wins.
                translationY = Math.min(translationY, ViewCompat.getTranslationY(view) - view.getHeight());
            }
            ++i;
        }
        child.setTranslationY(translationY);
        return true;
    }
}
