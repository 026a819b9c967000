/*
 * Calls a fragment makes on its host to set the title, switch to another fragment with back-stack
 * choices, and show or hide the action bar.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface IFragmentCallback {
    void setTitle(String title);

    /**
     * The bundle may be null.
     */
    void setFragment(Class<? extends Fragment> fragmentClass, boolean addToBackStack, boolean popCurrentFragmentOnBackStack, Bundle bundle);

    void setActionBarVisible(boolean isVisible);
}
