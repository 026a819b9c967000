/*
 * Lets the user view and edit their personal profile. onCreateView copies the application-wide
 * User into eleven text fields, and onClick then handles every tap by view id. The save button
 * checks the fields in a fixed order and, if they all pass, posts them as one JSON object. The
 * date-of-birth field opens a date picker, and the connection-type and operator fields open a
 * SpinnerFragment. A successful save reaches UserDetailListener, which shows a message and calls
 * fetchUserDetails, whose ViewUserListener hands the parsed User to
 * MyApplication.setUserAnalytics.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class PersonalDetailsFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Assigned only in onCreateView; onClick, DateListener and the save request read them, so
     * those must not run before the view is created.
     */
    private EditText et_lastname, et_firstname, et_email, et_alternate_email, et_dob, et_primary_mobile, et_primary_connection_type,
            et_primary_operator, et_secondary_mobile, et_secondary_connection_type, et_secondary_operator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_personal_profile, container, false);

        FloatingActionButton fab_save_profile = view.findViewById(R.id.fab_save_profile);
        // The fragment is the single click listener for the save button and the picker fields, and
        // onClick tells them apart by view id.
        fab_save_profile.setOnClickListener(this);

        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_email = view.findViewById(R.id.et_email);
        et_alternate_email = view.findViewById(R.id.et_alternate_email);
        et_dob = view.findViewById(R.id.et_dob);
        et_dob.setOnClickListener(this);
        et_primary_mobile = view.findViewById(R.id.et_primary_mobile);
        // The user cannot edit the primary mobile, but its shown value is still validated and sent
        // on save.
        et_primary_mobile.setEnabled(false);
        et_primary_connection_type = view.findViewById(R.id.et_primary_connection_type);
        // A tap on these four fields opens a choice list through showSpinner instead of relying on
        // typing.
        et_primary_connection_type.setOnClickListener(this);
        et_primary_operator = view.findViewById(R.id.et_primary_operator);
        et_primary_operator.setOnClickListener(this);
        et_secondary_mobile = view.findViewById(R.id.et_secondary_mobile);
        et_secondary_connection_type = view.findViewById(R.id.et_secondary_connection_type);
        et_secondary_connection_type.setOnClickListener(this);
        et_secondary_operator = view.findViewById(R.id.et_secondary_operator);
        et_secondary_operator.setOnClickListener(this);
        // The User is read from MyApplication and must already be set here; its fields are copied
        // once, so later changes to it are not shown until the view is recreated.
        User mUser = MyApplication.getInstance().user;
        et_firstname.setText(mUser.first_name);
        et_lastname.setText(mUser.last_name);
        et_email.setText(mUser.primary_email);
        et_alternate_email.setText(mUser.secondary_email);
        et_dob.setText(mUser.date_of_birth);
        et_primary_mobile.setText(mUser.primary_mobile);
        et_primary_connection_type.setText(mUser.p_connection_type);
        et_primary_operator.setText(mUser.p_operator);
        et_secondary_mobile.setText(mUser.secondary_mobile);
        et_secondary_connection_type.setText(mUser.s_connection_type);
        et_secondary_operator.setText(mUser.s_operator);
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.personal_details);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_save_profile:
                // Starts true and only the final else clears it. The chain stops at the first
                // failing field, so the user gets one message at a time, in field order: an empty
                // last name together with a bad email shows only the last-name message.
                boolean invalid = true;
                if (TextUtils.isEmpty(et_firstname.getText().toString().trim())) {
                    Utility.setAnimation(et_firstname, getString(R.string.enter_first_name));
                } else if (TextUtils.isEmpty(et_lastname.getText().toString().trim())) {
                    Utility.setAnimation(et_lastname, getString(R.string.enter_last_name));
                } else if (TextUtils.isEmpty(et_email.getText().toString().trim())) {
                    Utility.setAnimation(et_email, getString(R.string.enter_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches()) {
                    Utility.setAnimation(et_email, getString(R.string.enter_valid_email));
                } else if (!TextUtils.isEmpty(et_alternate_email.getText().toString().trim())
                        && !Patterns.EMAIL_ADDRESS.matcher(et_alternate_email.getText().toString().trim()).matches()) {
                    Utility.setAnimation(et_alternate_email, getString(R.string.enter_valid_alternate_email));
                } else if (TextUtils.isEmpty(et_dob.getText().toString().trim())) {
                    Utility.setAnimation(et_dob, getString(R.string.enter_DOB));
                } else if (TextUtils.isEmpty(et_primary_mobile.getText().toString().trim())) {
                    Utility.setAnimation(et_primary_mobile, getString(R.string.enter_mobile_number));
                } else if (et_primary_mobile.getText().toString().trim().length() != 10) {
                    Utility.setAnimation(et_primary_mobile, getString(R.string.enter_valid_primary_mobile_number));
                } else if (TextUtils.isEmpty(et_primary_connection_type.getText().toString().trim())) {
                    Utility.setAnimation(et_primary_connection_type, getString(R.string.enter_select_primary_mobile_number_connection));
                } else if (TextUtils.isEmpty(et_primary_operator.getText().toString().trim())) {
                    Utility.setAnimation(et_primary_operator, getString(R.string.enter_select_primary_mobile_number_operator));
                } else if (!TextUtils.isEmpty(et_secondary_mobile.getText().toString().trim())
                        && et_secondary_mobile.getText().toString().trim().length() != 10) {
                    Utility.setAnimation(et_secondary_mobile, getString(R.string.enter_valid_secondary_mobile_number));
                } else if (!TextUtils.isEmpty(et_secondary_mobile.getText().toString().trim())
                        && TextUtils.isEmpty(et_secondary_connection_type.getText().toString().trim())) {
                    Utility.setAnimation(et_secondary_connection_type, getString(R.string.enter_select_secondary_mobile_number_connection));
                } else if (!TextUtils.isEmpty(et_secondary_mobile.getText().toString().trim())
                        && TextUtils.isEmpty(et_secondary_operator.getText().toString().trim())) {
                    Utility.setAnimation(et_secondary_operator, getString(R.string.enter_select_secondary_mobile_number_operator));
                } else {
                    invalid = false;
                }
                // Reached with invalid false only when every branch above passed.
                if (!invalid) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The id comes from the stored user, not from any field, so the record
                        // updated is always the signed-in user's.
                        jsonObject.put("id", MyApplication.getInstance().user.id);
                        jsonObject.put("first_name", et_firstname.getText().toString().trim());
                        jsonObject.put("last_name", et_lastname.getText().toString().trim());
                        jsonObject.put("date_of_birth", et_dob.getText().toString().trim());
                        jsonObject.put("primary_email", et_email.getText().toString().trim());
                        // Blank optional fields are sent as empty strings, not left out.
                        jsonObject.put("secondary_email", et_alternate_email.getText().toString().trim());
                        jsonObject.put("primary_mobile", et_primary_mobile.getText().toString().trim());
                        jsonObject.put("p_connection_type", et_primary_connection_type.getText().toString().trim());
                        jsonObject.put("p_operator", et_primary_operator.getText().toString().trim());
                        jsonObject.put("secondary_mobile", et_secondary_mobile.getText().toString().trim());
                        jsonObject.put("s_connection_type", et_secondary_connection_type.getText().toString().trim());
                        jsonObject.put("s_operator", et_secondary_operator.getText().toString().trim());
                        // The reply is delivered to UserDetailListener.
                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                                "https://backend.example/soft/barcode-app-api/userpersonaldetail", jsonObject, new UserDetailListener(),
                                true);
                    } catch (Throwable e) {
                        Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
                    }
                }
                break;
            case R.id.et_dob:
                // The picker opens on today's date, not on the date of birth already in the field.
                final Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), new DateListener(), cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // The latest selectable date is the current moment, so a future birth date cannot
                // be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.et_primary_connection_type:
                // The target field's id goes along with the title and list resources, so each of
                // the four fields opens its own chooser.
                showSpinner(R.string.connection_type, R.array.connectionType, R.id.et_primary_connection_type);
                break;
            case R.id.et_primary_operator:
                showSpinner(R.string.operator, R.array.operator, R.id.et_primary_operator);
                break;
            case R.id.et_secondary_connection_type:
                showSpinner(R.string.connection_type, R.array.connectionType, R.id.et_secondary_connection_type);
                break;
            case R.id.et_secondary_operator:
                showSpinner(R.string.operator, R.array.operator, R.id.et_secondary_operator);
                break;
        }
    }

    /**
     * Handles the reply to the save request. Apart from the auth path, each callback returns early
     * when the fragment is no longer attached, because requireActivity and getString need an
     * attached fragment.
     */
    private class UserDetailListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String message) {
            // Uses the activity held by MyApplication, not this fragment's, and opens the dialog
            // only when it is not already showing, so a second auth error does not stack another
            // one.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            // A reply that comes after the user has left the screen has nowhere to show, and is
            // dropped above.
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), message);
        }

        @Override
        public void onSuccess(final String response) {
            if (!isAdded()) return;
            // An empty parsed message means the server sent no text, so the local success string
            // is shown; otherwise the server's own message is shown.
            String message = JSONParser.getMessage(response);
            if (TextUtils.isEmpty(message)) {
                Utility.showSnackBar(requireActivity(), getString(R.string.record_updated_successfully));
            } else {
                Utility.showSnackBar(requireActivity(), message);
            }
            // After a save, the user details are requested again so the saved values are read back
            // from the server.
            fetchUserDetails();
        }
    }

    /**
     * Handles the reply to fetchUserDetails; its error callbacks behave like UserDetailListener's.
     */
    private class ViewUserListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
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
        public void onSuccess(final String response) {
            // A null result from the parser is ignored, and nothing is shown to the user on
            // success.
            User mUser = JSONParser.getUserDetails(response);
            if (mUser != null) {
                MyApplication.getInstance().setUserAnalytics(mUser);
            }
        }
    }

    private void showSpinner(int title, int array, int resId) {
        // The spinner is shown with the tag "customSpinner" through this fragment's
        // FragmentManager.
        SpinnerFragment.getSpinner(title, array, resId).show(getFragmentManager(), "customSpinner");
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public final void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence the +1, and no zero padding is added: 5
            // March 2001 arrives as month 2 and is written "5-3-2001".
            et_dob.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

    private void fetchUserDetails() {
        // The request body carries only the user id, taken from the stored user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", MyApplication.getInstance().user.id);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://backend.example/soft/barcode-app-api/viewuserdetails", jsonObject, new ViewUserListener(), false);
        } catch (Throwable e) {
            // As in the save path, any failure shows the generic error snackbar and sends no
            // request.
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }
    }
}
