/*
 * Pages through an array of image URLs in a ViewPager. Each page is a zoomable TouchImageView,
 * sized to the width and height passed at construction and filled by Glide from the URL at that
 * position. The page view is added to the container when instantiated and returned as the object
 * the pager tracks.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.R;
import com.ortiz.touchview.TouchImageView;

public class ImageViewerAdapter extends PagerAdapter {
    String[] images = null;
    private Context context;
    LayoutInflater layoutInflater;
    /**
     * Width and height are applied to every page's image view, overriding whatever the layout
     * declares.
     */
    int width =0;
    int height =0;
    public ImageViewerAdapter(Context context, String[] images, int width, int height) {
        this.context = context;
        this.images = images;
        this.layoutInflater = LayoutInflater.from(context);
        this.width = width;
        this.height = height;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.element_touch_imageview,container,false);
        final TouchImageView imageView = view.findViewById(R.id.iv_touchimage);
        // The layout params are changed before the view is attached, so the size takes effect on
        // its first layout pass.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        Glide.with(context).load( images[position]).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages.
        return images != null ? images.length : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page root must be a LinearLayout, or this cast throws.
        return view == ((LinearLayout) object);
    }

    // Pages the pager discards are taken off the container
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
