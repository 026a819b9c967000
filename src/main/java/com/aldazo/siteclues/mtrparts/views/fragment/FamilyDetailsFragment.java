/*
 * Fills a family-profile form from the user object held by the application, lets the user pick a
 * marital status and dates, validates and posts the form, then reads the profile back.
 * onCreateView inflates the layout, wires one click listener for every control and loads stored
 * values. Saving sends the form through NetworkTransaction; on success FamilyDetailListener calls
 * fetchUserDetails, whose listener hands the parsed user to setUserAnalytics. A text watcher on
 * the status field shows or hides the spouse fields by the status text's first letter. The root
 * view held in a field is shared with the show and hide helpers, so those must run after
 * inflation.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class FamilyDetailsFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; hideSpouseDetails and showSpouseDetails look up the text-input
     * wrappers inside it, so they only work after inflation.
     */
    private View view;
    private EditText etSpouseName, etSpouseDob, etMarriageAnniversary, etLikeTo, etMaritalStatus;

    public FamilyDetailsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_family_profile, container, false);

        FloatingActionButton fab = view.findViewById(R.id.fab_save_profile);
        fab.setOnClickListener(this);

        etSpouseName = view.findViewById(R.id.et_spouse_name);
        etSpouseDob = view.findViewById(R.id.et_spouse_dob);
        etSpouseDob.setOnClickListener(this);
        etMarriageAnniversary = view.findViewById(R.id.et_marriage_anniversary);
        etMarriageAnniversary.setOnClickListener(this);
        etLikeTo = view.findViewById(R.id.et_likes);

        etMaritalStatus = view.findViewById(R.id.et_marital_status);
        etMaritalStatus.setOnClickListener(this);
        // The watcher is registered before the stored status is set below. That setText therefore
        // fires it, so the spouse fields start shown or hidden to match the loaded status.
        etMaritalStatus.addTextChangedListener(new TextChangeListener());

        // Values come from the user object held by the application, so they reflect whatever the
        // last profile fetch stored there; when familyDetails is null the spouse and likes fields
        // keep the layout's defaults.
        User user = MyApplication.getInstance().user;
        etMaritalStatus.setText(user.maritalStatus);

        if (user.familyDetails != null) {
            etSpouseName.setText(user.familyDetails.spouseName);
            etSpouseDob.setText(user.familyDetails.spouseDob);
            etMarriageAnniversary.setText(user.familyDetails.spouseDateOfAnniversary);
            etLikeTo.setText(user.familyDetails.iLoveTo);
        }

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.family_details);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: the save button, both date fields and the status
        // field all share this listener.
        switch (view.getId()) {
            case R.id.fab_save_profile:
                // Validation stops at the first failing check and animates only that field. This
                // first check catches a status text that still equals the prompt string, compared
                // case-insensitively, which means no status was picked.
                if (getString(R.string.marital_status).equalsIgnoreCase(etMaritalStatus.getText().toString())) {
                    Utility.setAnimation(etMaritalStatus, getString(R.string.select_marital_status));
                } else if ("Married".equalsIgnoreCase(etMaritalStatus.getText().toString()) && TextUtils.isEmpty(etSpouseName.getText())) {
                    Utility.setAnimation(etSpouseName, getString(R.string.enter_spouse_name));
                } else if (TextUtils.isEmpty(etLikeTo.getText())) {
                    Utility.setAnimation(etLikeTo, getString(R.string.enter_like_to));
                } else {
                    JSONObject vParams = new JSONObject();
                    try {
                        vParams.put("id", MyApplication.getInstance().user.id);

                        // Status becomes a code: "Un-married", trimmed and in any case, sends 2;
                        // every other value, "Married" included, sends 1.
                        if ("Un-married".equalsIgnoreCase(etMaritalStatus.getText().toString().trim())) {
                            vParams.put("marital_status", "2");
                        } else {
                            vParams.put("marital_status", "1");
                        }

                        // Spouse fields are sent even when hidden, so an unmarried user's request
                        // carries whatever text they still hold.
                        vParams.put("spouse_name", etSpouseName.getText().toString().trim());
                        vParams.put("spouse_date_of_birth", etSpouseDob.getText().toString().trim());
                        vParams.put("spouse_date_of_aniversary", etMarriageAnniversary.getText().toString().trim());
                        vParams.put("i_love_to", etLikeTo.getText().toString().trim());

                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://api.example/soft/barcode-app-api/userfamilydetail", vParams, new FamilyDetailListener(), true);
                    } catch (Throwable th) {
                        Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
                    }
                }
                break;
            case R.id.et_spouse_dob:
                selectDate(etSpouseDob);
                break;
            case R.id.et_marriage_anniversary:
                selectDate(etMarriageAnniversary);
                break;
            case R.id.et_marital_status:
                // The spinner is given the status prompt, the option array and this field's id.
                SpinnerFragment spinnerFragment = SpinnerFragment.getSpinner(R.string.marital_status, R.array.marital_status, R.id.et_marital_status);
                spinnerFragment.show(getFragmentManager(), "customSpinner");
                break;
            default:
                break;
        }
    }

    /**
     * Opens a date picker starting on today and writes the chosen date into the given field.
     * Because the month is zero-based it gets +1: picking the fifth of March yields day 5 and
     * month index 2, so the text is "5-3-" followed by the year, with no zero padding.
     */
    private void selectDate(final EditText editText) {
        Calendar mcurrentDate = Calendar.getInstance();

        DatePickerDialog mDatePicker = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                editText.setText(day + "-" + (month + 1) + "-" + year);
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

        // The maximum date is the current moment, so future dates cannot be picked.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    /**
     * Hides both the text-input wrappers and the fields themselves; the fields keep their text,
     * and that text still goes into the save request.
     */
    private void hideSpouseDetails() {
        TextInputLayout tilSpouseName = view.findViewById(R.id.til_spouse_name);
        tilSpouseName.setVisibility(View.GONE);

        TextInputLayout tilspouseDob = view.findViewById(R.id.til_spouse_dob);
        tilspouseDob.setVisibility(View.GONE);

        TextInputLayout tilMarriageDate = view.findViewById(R.id.til_marriage_anniversary);
        tilMarriageDate.setVisibility(View.GONE);

        etSpouseName.setVisibility(View.GONE);
        etSpouseDob.setVisibility(View.GONE);
        etMarriageAnniversary.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideSpouseDetails that makes the same six views visible again.
     */
    private void showSpouseDetails() {
        TextInputLayout tilSpouseName = view.findViewById(R.id.til_spouse_name);
        tilSpouseName.setVisibility(View.VISIBLE);

        TextInputLayout tilspouseDob = view.findViewById(R.id.til_spouse_dob);
        tilspouseDob.setVisibility(View.VISIBLE);

        TextInputLayout tilMarriageDate = view.findViewById(R.id.til_marriage_anniversary);
        tilMarriageDate.setVisibility(View.VISIBLE);

        etSpouseName.setVisibility(View.VISIBLE);
        etSpouseDob.setVisibility(View.VISIBLE);
        etMarriageAnniversary.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the save response. The timeout, no-data and success callbacks return early once the
     * fragment is detached, because requireActivity would throw then.
     */
    class FamilyDetailListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorMessage) {
            // The session dialog is set up against the application's current activity rather than
            // this fragment, and it is shown only if it is not already showing.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorMessage);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            String message = JSONParser.getMessage(response);
            // An empty server message falls back to the local success text.
            if (TextUtils.isEmpty(message)) {
               Utility.showSnackBar(requireActivity(), getString(R.string.record_updated_successfully));
            } else {
                Utility.showSnackBar(requireActivity(), message);
            }

            // After a save, the profile is read back from the server so that the shared user
            // reflects the new family details.
            fetchUserDetails();
        }
    }

    private class TextChangeListener implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count) {
            // Only the first letter decides: text starting with "U" hides the spouse fields and
            // text starting with "M" shows them. Any other text, such as the prompt, leaves
            // visibility as it was, and the match is case-sensitive.
            if (text.toString().startsWith("U")) {
                hideSpouseDetails();
            } else if (text.toString().startsWith("M")) {
                showSpouseDetails();
            }
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Requests the full user record by user_id; ViewUserListener handles the reply, and any
     * exception here shows the generic internal error.
     */
    private void fetchUserDetails() {
        JSONObject vParams = new JSONObject();
        try {
            vParams.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://api.example/soft/barcode-app-api/viewuserdetails", vParams, new ViewUserListener(), false);
        } catch (Throwable th) {
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }

    private class ViewUserListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String errorMessage) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorMessage);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(String response) {
            // A null parse result leaves things as they are; otherwise the user goes to
            // setUserAnalytics. This callback touches no view, so it has no isAdded check.
            User user = JSONParser.getUserDetails(response);
            if (user != null) {
                MyApplication.getInstance().setUserAnalytics(user);
            }
        }
    }
}
