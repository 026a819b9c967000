/*
 * Pages for a ViewPager, one for each layout resource id in the given array. getCount gives the
 * page total, instantiateItem inflates and attaches the page for a position, isViewFromObject
 * matches a page to its key, and destroyItem detaches it. The inflated view is its own key.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * One intro page for each of the given slide layouts.
 */
public class AppIntroAdapter extends PagerAdapter {
    private final Context context;
    private final int[] layouts;

    public AppIntroAdapter(Context context, int[] layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so inflate returns the page itself rather than the container. The
        // next line adds it by hand, which instantiateItem must do.
        View view = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
