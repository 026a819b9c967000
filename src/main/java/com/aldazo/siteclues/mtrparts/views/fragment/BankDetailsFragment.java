/*
 * Lets the user view and edit bank account details and post them to the server. onCreateView
 * inflates the form and wires the save button and the account-type field to onClick. It prefills
 * every field from the app-wide user's bank details when both the business details and the bank
 * details exist. onClick either opens a spinner to choose the account type, or checks the fields
 * in order and, once all pass, posts a JSON body with BankDetailListener. That listener's
 * callbacks report the outcome in a snackbar or a session-expired dialog.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;

public class BankDetailsFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Bound once in onCreateView; onClick reads and trims their text both when validating and when
     * building the request body.
     */
    private EditText etAccountType, etAccountHolderName, etAccountNumber, etBankName, etBranch, etIfscCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bank_details, container, false);
        FloatingActionButton fabPersonal = (FloatingActionButton) view.findViewById(R.id.fab_save_profile);
        fabPersonal.setOnClickListener(this);

        etAccountType = (EditText) view.findViewById(R.id.et_account_type);
        // Tapping the account type field opens the spinner through the et_account_type case in
        // onClick instead of relying on typed text.
        etAccountType.setOnClickListener(this);

        etAccountHolderName = (EditText) view.findViewById(R.id.et_account_holder_name);
        etAccountNumber = (EditText) view.findViewById(R.id.et_account_number);
        etBankName = (EditText) view.findViewById(R.id.et_bank_name);
        etBranch = (EditText) view.findViewById(R.id.et_branch);
        etIfscCode = (EditText) view.findViewById(R.id.et_ifsc);

        // The fields stay empty when the user has no business details or no bank details. The user
        // itself is read without a null check, so MyApplication must already hold one.
        User user = MyApplication.getInstance().user;
        if (user.businessDetails != null && user.businessDetails.userBankDetails != null) {
            etAccountType.setText(user.businessDetails.userBankDetails.accountType);
            etAccountHolderName.setText(user.businessDetails.userBankDetails.accountName);
            etAccountNumber.setText(user.businessDetails.userBankDetails.accountNumber);
            etBankName.setText(user.businessDetails.userBankDetails.bankName);
            etBranch.setText(user.businessDetails.userBankDetails.branch);
            etIfscCode.setText(user.businessDetails.userBankDetails.ifscCode);
        }

        return view;
    }

    /**
     * Returns MyAccountFragment's class, the same value BusinessDetailsFragment returns; this
     * method and getTitle are both final.
     */
    @Override
    public final Class<? extends Fragment> getFragment() {
        return MyAccountFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.bank_details);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_save_profile:
                // Fields are checked in this order and only the first failing one gets the
                // animation and message, so one tap reports one problem. For example, a holder
                // name of three spaces trims to empty and is flagged even if the account number is
                // also blank. The account type counts as unset when its text equals the
                // account_type string, ignoring case.
                if (getString(R.string.account_type).equalsIgnoreCase(etAccountType.getText().toString())) {
                    Utility.setAnimation(etAccountType, getString(R.string.select_account_type));
                } else if (TextUtils.isEmpty(etAccountHolderName.getText().toString().trim())) {
                    Utility.setAnimation(etAccountHolderName, getString(R.string.enter_account_holder_name));
                } else if (TextUtils.isEmpty(etAccountNumber.getText().toString().trim())) {
                    Utility.setAnimation(etAccountNumber, getString(R.string.enter_bank_account_number));
                } else if (TextUtils.isEmpty(etBankName.getText().toString().trim())) {
                    Utility.setAnimation(etBankName, getString(R.string.enter_bank_name));
                } else if (TextUtils.isEmpty(etBranch.getText().toString().trim())) {
                    Utility.setAnimation(etBranch, getString(R.string.enter_bank_branch));
                } else if (TextUtils.isEmpty(etIfscCode.getText().toString().trim())) {
                    Utility.setAnimation(etIfscCode, getString(R.string.enter_bank_ifsc));
                } else {
                    // Reached only when all six checks pass.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The checks above test the same trimmed text that is sent.
                        jsonObject.put("user_id", MyApplication.getInstance().user.id);
                        jsonObject.put("acc_type", etAccountType.getText().toString().trim());
                        jsonObject.put("acc_name", etAccountHolderName.getText().toString().trim());
                        jsonObject.put("acc_no", etAccountNumber.getText().toString().trim());
                        jsonObject.put("bank_name", etBankName.getText().toString().trim());
                        jsonObject.put("branch", etBranch.getText().toString().trim());
                        jsonObject.put("ifsc_code", etIfscCode.getText().toString().trim());

                        // The body carries the user id plus the six trimmed field values, and the
                        // reply is routed to BankDetailListener.
                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/userbankdetail", jsonObject, new BankDetailListener(), true);
                    } catch (Exception e) {
                        // Any exception from building the body or sending the request is printed
                        // and reported with the internal error snackbar.
                        e.printStackTrace();
                        Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
                    }
                }
                break;
            case R.id.et_account_type:
                // The spinner is handed the account_type string and array resources and this
                // field's id.
                SpinnerFragment.getSpinner(R.string.account_type, R.array.account_type, R.id.et_account_type)
                        .show(getFragmentManager(), "customSpinner");
                break;
        }
    }

    /**
     * Every callback except onAuthError returns early once the fragment is no longer added,
     * because requireActivity throws when the fragment is detached.
     */
    private class BankDetailListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String response) {
            // The dialog is set up with the app's current activity and the response text, then
            // shown only if one is not already showing, so repeated auth errors do not open a
            // second dialog.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        @Override
        public void onSuccess(String response) {
            if (!isAdded()) return;
            // On success the snackbar shows the message parsed from the response body, and the
            // entered values stay in the fields.
            Utility.showSnackBar(requireActivity(), JSONParser.getMessage(response));
        }
    }
}
