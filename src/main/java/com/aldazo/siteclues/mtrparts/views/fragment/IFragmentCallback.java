package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Host-side navigation and title control that fragments call into.
 */
public interface IFragmentCallback {
    void setTitle(String title);

    /**
     * The bundle may be null; every call here passes null.
     */
    void setFragment(Class<? extends Fragment> fragmentClass, boolean clearStack, boolean addToBackStack, Bundle bundle);

    void setActionBarVisible(boolean isVisible);
}
