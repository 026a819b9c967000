package com.aldazo.siteclues.mtrparts.views.fragment;

import androidx.fragment.app.Fragment;

public interface IFragmentInterface {
    /**
     * The screen that Up leads to, or null on the login and home screens, which have none.
     */
    Class<? extends Fragment> getFragment();

    String getTitle();
}
