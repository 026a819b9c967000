/*
 * Login screen with a forgot-password flow run through two dialogs. Taps on the login button, the
 * sign-up link and the generate-password link all reach onClick. Login checks the input, posts the
 * credentials, and LoginListener stores the reply in preferences before starting one of two
 * activities. The forgot-password dialog takes a mobile number, and resendPwd saves it in mobileNo
 * and posts it. When that succeeds, ForgetpasswordListener swaps in the OTP dialog, whose resend
 * and validate actions both reuse mobileNo. Timeout and no-data callbacks return early once the
 * fragment is detached, while auth errors open the app-wide session-expired dialog.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.widget.CustomProgressDialog;

import org.json.JSONObject;

import timber.log.Timber;

public class LoginFragment extends AbstractFragment implements View.OnClickListener {

    View view = null;
    /**
     * Forgot-password dialog. It is a field so that its Cancel listener and
     * ForgetpasswordListener.onSuccess can both dismiss the current instance.
     */
    Dialog dialog = null;
    /**
     * Disabled while a forgot-password request is in flight and enabled again by
     * ForgetpasswordListener on timeout or no data, so the user can retry.
     */
    TextView tvSendPassword = null;
    /**
     * Set only by resendPwd and read by resendOtp and forgetPasswordWithOTP. The OTP dialog that
     * calls those two only opens after a successful resendPwd request, so the number is always set
     * by then.
     */
    String mobileNo = null;
    /**
     * Replaced each time showEnterOtpDialog runs. The OTP listeners dismiss whichever instance is
     * current.
     */
    Dialog otpDialog = null;
    EditText etEmail = null;
    EditText etPassword = null;
    View progressOverlay = null;
    CustomProgressDialog progressDialog = null;
    TextView tvResendOtp = null;
    TextView tvValidateOtp = null;
    TextView tvOtpMessage = null;
    EditText etOtp = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_login, container, false);
        progressDialog = new CustomProgressDialog(getActivity());
        // Looked up in the host activity's views, not in this fragment's layout.
        progressOverlay = getActivity().findViewById(R.id.element_progress_overlay);
        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        TextView tvSignUp = view.findViewById(R.id.txt_signup);
        tvSignUp.setOnClickListener(this);
        TextView tvGeneratePassword = view.findViewById(R.id.txt_generate_password);
        tvGeneratePassword.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
    }

    @Override
    public final boolean isActionBarVisible() {
        // Reports that the login screen wants no action bar.
        return false;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        Timber.d("getFragment null");
        // Login has no screen above it, so there is no Up target.
        return null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_signup:
                // Pushed on the back stack so Back from sign-up returns here.
                setFragment(SignupFragment.class, true, false, null);
                break;
            case R.id.btn_login:
                // The checks run in order and only the first failure is shown: empty field, then
                // an all-digit entry whose length is not exactly 10, then an entry that is not all
                // digits and fails the email pattern, then an empty password. For example, "98765"
                // gets the phone error and "abc" gets the email error.
                if (TextUtils.isEmpty(etEmail.getText())) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_mobile_or_email));
                } else if (Utility.isNumber(etEmail.getText().toString()) && etEmail.getText().length() != 10) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_valid_phone_number));
                } else if (!Utility.isNumber(etEmail.getText().toString()) && !Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                    Utility.setAnimation(etEmail, getString(R.string.enter_valid_email));
                } else if (TextUtils.isEmpty(etPassword.getText())) {
                    Utility.setAnimation(etPassword, getString(R.string.enter_password));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Both values are trimmed before sending.
                        jsonObject.put("username", etEmail.getText().toString().trim());
                        jsonObject.put("password", etPassword.getText().toString().trim());
                        // The reply is handled by LoginListener.
                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                                "https://parts-api.example/soft/barcode-app-api/login", jsonObject,
                                new LoginListener(), true);
                    } catch (Throwable th) {
                        // Anything thrown while building the JSON or sending the request ends up
                        // here and shows the generic internal-error snackbar.
                        Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
                    }
                }
                break;
            case R.id.txt_generate_password:
                // A new dialog is built on every tap, and the field then points at the newest one.
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_forget_password);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Back and outside taps don't close it; only Cancel or a successful send does.
                dialog.setCancelable(false);
                TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
                tvSendPassword = dialog.findViewById(R.id.tv_send_password);
                EditText editText = dialog.findViewById(R.id.et_mobile_number);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tvSendPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The trimmed number must be non-empty and exactly 10 characters long;
                        // unlike login, digits are not checked here. For example, "12345" gets the
                        // valid-number message.
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            Utility.setAnimation(editText, getString(R.string.enter_registered_mob_number));
                        } else if (editText.getText().toString().trim().length() != 10) {
                            Utility.setAnimation(editText, getString(R.string.enter_valid_mob_number));
                        } else {
                            // Blocks duplicate sends while the request is pending.
                            tvSendPassword.setClickable(false);
                            resendPwd(getActivity(), editText.getText().toString().trim());
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Posts the number under "mobile_no". The reply goes to ForgetpasswordListener, which opens
     * the OTP dialog on success.
     */
    private void resendPwd(Context context, String mobileNo) {
        // Remembered for the OTP resend and validation requests
        this.mobileNo = mobileNo;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", mobileNo);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://parts-api.example/soft/barcode-app-api/forgetpassword", jsonObject,
                    new ForgetpasswordListener(), true);
        } catch (Throwable th) {
            Utility.showSnackBar(context, context.getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Each call builds a new dialog and rebinds tvResendOtp, tvValidateOtp, tvOtpMessage and etOtp
     * to it. This keeps the listeners below working on the dialog that is on screen.
     */
    private void showEnterOtpDialog() {
        otpDialog = new Dialog(getActivity());
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.dialog_enter_otp);
        otpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        otpDialog.setCancelable(false);
        TextView tvCancel = otpDialog.findViewById(R.id.tv_cancel);
        tvResendOtp = otpDialog.findViewById(R.id.tv_resend_otp);
        tvValidateOtp = otpDialog.findViewById(R.id.tv_validate_otp);
        tvOtpMessage = otpDialog.findViewById(R.id.tv_otp_message);
        etOtp = otpDialog.findViewById(R.id.et_otp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old entry so a code typed before the resend is not submitted.
                etOtp.setText("");
                resendOtp();
            }
        });
        tvValidateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordWithOTP();
            }
        });
        otpDialog.show();
    }

    /**
     * Sends the saved mobileNo under the key "mobile"; ResendOtpListener handles the reply.
     */
    void resendOtp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobileNo);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://parts-api.example/soft/barcode-app-api/resendOTP", jsonObject,
                    new ResendOtpListener(), true);
        } catch (Throwable th) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Sends mobileNo and the trimmed OTP text. An empty entry is sent as an empty string, since
     * nothing checks it here.
     */
    void forgetPasswordWithOTP() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", mobileNo);
            jsonObject.put("otp_val", etOtp.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST,
                    "https://parts-api.example/soft/barcode-app-api/forgetpasswordWithOTP", jsonObject,
                    new ForgetPwdWithOtpListener(), true);
        } catch (Throwable th) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Handles the login reply. On success it stores the session and leaves the login activity.
     */
    class LoginListener implements NetworkTransactionListener<String> {

        @Override
        public final void onAuthError(String reason) {
            // Uses the application's current activity rather than this fragment's, so it needs no
            // isAdded check. The isShowing test keeps a second failing request from showing the
            // dialog again.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, reason);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String reason) {
            // getActivity() is null once the fragment is detached, so a late reply is dropped.
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onNoData(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onSuccess(String json) {
            User user = JSONParser.getUser(json);

            PrefManager.getInstance(getActivity());
            // Stores the logged-in flag, the raw reply, and the user type and its id for later
            // screens.
            PrefManager.putBoolean(PrefKey.IS_LOGGED_IN, true);
            PrefManager.putString(PrefKey.LOG_IN_DATA, json);
            PrefManager.putString(PrefKey.USER_ROLE, user.user_type);
            PrefManager.putInt(PrefKey.USER_ROLE_ID, user.user_typeID);
            MyApplication.getInstance().setUserAnalytics(user);
            // The login is kept; a screen left before the reply opens nothing.
            if (!isAdded()) return;
            // Type ids 4 and 5 open SalesMainActivity and every other id opens MainActivity.
            // finish() removes the login activity so Back from the new screen does not return
            // here.
            if (user.user_typeID == 4 || user.user_typeID == 5) {
                getActivity().startActivity(new Intent(getActivity(), SalesMainActivity.class));
                getActivity().finish();
            } else {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        }
    }


    /**
     * Handles the forgot-password reply.
     */
    class ForgetpasswordListener implements NetworkTransactionListener<String> {

        @Override
        public final void onAuthError(String reason) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, reason);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
            // Re-enabled so the user can try the same dialog again.
            tvSendPassword.setClickable(true);
        }

        @Override
        public final void onNoData(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
            tvSendPassword.setClickable(true);
        }

        @Override
        public final void onSuccess(String json) {
            if (!isAdded()) return;
            // On success the number dialog closes and the OTP dialog replaces it.
            dialog.dismiss();
            showEnterOtpDialog();
        }
    }

    /**
     * Handles an OTP resend. Failures only show a snackbar and leave the OTP dialog open for
     * another try.
     */
    class ResendOtpListener implements NetworkTransactionListener<String> {

        @Override
        public final void onAuthError(String reason) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, reason);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onNoData(String reason) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onSuccess(String json) {
            if (!isAdded()) return;
            // Any exception from the toast is printed and ignored.
            try {
                Toast.makeText(getActivity(), getString(R.string.otp_resent),
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Handles OTP validation. On timeout or no data the OTP is cleared and the dialog closed, so
     * the user starts again from the generate-password link.
     */
    class ForgetPwdWithOtpListener implements NetworkTransactionListener<String> {

        @Override
        public final void onAuthError(String reason) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, reason);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public final void onTimeOut(String reason) {
            if (!isAdded()) return;
            etOtp.setText("");
            otpDialog.dismiss();
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onNoData(String reason) {
            if (!isAdded()) return;
            etOtp.setText("");
            otpDialog.dismiss();
            Utility.showSnackBar(getActivity(), reason);
        }

        @Override
        public final void onSuccess(final String json) {
            if (!isAdded()) return;
            // Shows the message taken from the server reply, then closes the OTP dialog.
            Utility.showSnackBar(getActivity(), JSONParser.getMessage(json));
            otpDialog.dismiss();
        }

    }

}
