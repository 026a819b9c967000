/*
 * A full-screen dialog that pages through images with a ViewPager. It hands the adapter the image
 * array and the display's width and height in pixels.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.ImageViewerAdapter;

/**
 * Shows the images of one upload full screen, a zoomable page each.
 */
public class FullScreenDialog extends DialogFragment {
    public static final String TAG = FullScreenDialog.class.getSimpleName();

    /**
     * Kept only in this field, not in the arguments bundle. It must be set before the view is
     * created, because onCreateView passes it straight to the adapter.
     */
    public String[] images = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The black fullscreen theme makes the dialog window fill the screen with no title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_full_screen_dialog, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewPager viewPager = view.findViewById(R.id.vp_full_screen);
        viewPager.setAdapter(new ImageViewerAdapter(requireActivity(), images, metrics.widthPixels, metrics.heightPixels));
        return view;
    }
}
