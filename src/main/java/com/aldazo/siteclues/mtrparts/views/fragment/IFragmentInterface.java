package com.aldazo.siteclues.mtrparts.views.fragment;

import androidx.fragment.app.Fragment;

public interface IFragmentInterface {
    /**
     * Implementations here return another screen class, or null in LoginFragment.
     */
    Class<? extends Fragment> getFragment();

    String getTitle();
}
