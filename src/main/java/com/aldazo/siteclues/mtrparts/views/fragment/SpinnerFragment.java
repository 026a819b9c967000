/*
 * An AlertDialog list built from a string-array resource. getSpinner packs the title, array and
 * target view ids into the arguments bundle so they survive recreation, and onCreateDialog reads
 * them back. A tap looks up the target in the host activity, not in a fragment, sets its text to
 * the tapped entry and dismisses.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled list of a string array. The chosen entry is written into the EditText of the given id
 * in the host activity, and the list closes.
 */
public class SpinnerFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String ENTRIES = "entries";
    private static final String TARGET = "target";

    public static SpinnerFragment getSpinner(@StringRes int title, @ArrayRes int entries, @IdRes int targetViewId) {
        Bundle arguments = new Bundle();
        arguments.putInt(TITLE, title);
        arguments.putInt(ENTRIES, entries);
        arguments.putInt(TARGET, targetViewId);
        SpinnerFragment spinnerFragment = new SpinnerFragment();
        spinnerFragment.setArguments(arguments);
        return spinnerFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without getSpinner.
        final Bundle arguments = requireArguments();
        final String[] entries = getResources().getStringArray(arguments.getInt(ENTRIES));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getInt(TITLE))
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is looked up at tap time, so it must be an EditText in the
                        // activity's current views. which indexes the entries; for example,
                        // tapping the second row writes entries[1].
                        EditText target = requireActivity().findViewById(arguments.getInt(TARGET));
                        target.setText(entries[which]);
                        dismiss();
                    }
                })
                .create();
    }
}
