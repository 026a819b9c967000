/*
 * Profile screen that only inflates its layout. Up goes to MyAccountFragment. onClick just logs,
 * and onCreateView registers no view with it as a listener.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.R;

import timber.log.Timber;

public class MyProfileFragment extends AbstractFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // No listeners or data are set on the inflated layout.
        View view = inflater.inflate(R.layout.layout_my_profile, container, false);
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        // Up leads back to the account menu that opens this screen.
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.my_profile);
    }

    @Override
    public void onClick(View v) {
        Timber.d("onClick");
    }
}
