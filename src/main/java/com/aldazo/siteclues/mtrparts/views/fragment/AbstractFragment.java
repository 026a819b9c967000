/*
 * Base fragment that requires its host activity to implement IFragmentCallback and routes
 * view-ready and navigation events to it. On attach, the activity is cast to the callback, failing
 * at once with a ClassCastException that names the activity. Once the view exists, the subclass's
 * action bar visibility and title are pushed to the callback, and setFragment forwards navigation
 * requests unchanged.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public abstract class AbstractFragment extends Fragment implements IFragmentInterface {
    private IFragmentCallback mCallback;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        Timber.d("onAttach");
        try {
            // Kept for the fragment's lifetime; onViewCreated and setFragment use it without a
            // null check, so both rely on onAttach having run first.
            mCallback = (IFragmentCallback) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement IFragmentCallback");
        }
    }

    @Override
    public final void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        Timber.d("onViewCreated :%s", getTitle());
        super.onViewCreated(view, savedInstanceState);

        mCallback.setActionBarVisible(isActionBarVisible());
        mCallback.setTitle(getTitle());
    }

    public final void setFragment(Class<? extends Fragment> fragment, boolean addToBackStack, boolean popCurrentFragmentOnBackStack, Bundle bundle) {
        Timber.d("setFragment");
        mCallback.setFragment(fragment, addToBackStack, popCurrentFragmentOnBackStack, bundle);
    }

    /**
     * Subclasses override this to hide the action bar; it is read once per view creation.
     */
    public boolean isActionBarVisible() {
        Timber.d("isActionBarVisible");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
