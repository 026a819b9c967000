/*
 * Collects a feedback subject and message, checks that neither is empty, and posts them with the
 * user id to the helpdesk endpoint. On success it shows a dialog whose OK button returns to
 * HomeFragment. Timeouts and empty results appear as snackbars, and an auth error opens the shared
 * session-expired dialog.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import org.json.JSONObject;

public class FeedbackFragment extends AbstractFragment {

    /**
     * Both fields are bound in onCreateView; checkValidation and submitFeedback read them and are
     * reached only from the submit button created there.
     */
    private EditText subject = null, message = null;

    public FeedbackFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_feedback, container, false);
        subject = view.findViewById(R.id.et_subject);
        message = view.findViewById(R.id.et_message);

        Button submit = view.findViewById(R.id.btn_submit_feedback);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidation()) {
                    submitFeedback();
                }
            }
        });

        return view;
    }

    /**
     * The subject is checked before the message, and only the first empty field is animated.
     * TextUtils.isEmpty does not trim, so text made only of spaces passes here and is then trimmed
     * to empty in submitFeedback.
     */
    private boolean checkValidation() {
        if (TextUtils.isEmpty(subject.getText())) {
            Utility.setAnimation(subject, getString(R.string.enter_subject));
            return false;
        } else if (TextUtils.isEmpty(message.getText())) {
            Utility.setAnimation(message, getString(R.string.enter_message));
            return false;
        }

        return true;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.feedback);
    }

    private void submitFeedback() {
        JSONObject vParams = new JSONObject();

        try {
            vParams.put("user_id", MyApplication.getInstance().user.id);
            vParams.put("user_subject", subject.getText().toString().trim());
            vParams.put("user_message", message.getText().toString().trim());

            // Sends the user id, subject and message, with FeedbackListener handling the reply;
            // any exception while building or sending shows the generic internal error.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://api.example/soft/barcode-app-api/helpdesk", vParams, new FeedbackListener(), false);
        } catch (Throwable th) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Builds an untitled dialog from dialog_message, stretched to full width, holding the given
     * title and text. Pressing OK closes it and switches to HomeFragment through setFragment.
     */
    private void showSuccessMessage(String title, String message) {
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_message);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) mDialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) mDialog.findViewById(R.id.tv_message)).setText(message);

        TextView tvOK = mDialog.findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                setFragment(HomeFragment.class, false, true, null);
            }
        });

        mDialog.show();
    }

    /**
     * Network callbacks for the feedback request. The timeout and no-data handlers return early
     * once the fragment is detached.
     */
    class FeedbackListener implements NetworkTransactionListener<String> {
        @Override
        public void onAuthError(String errorMessage) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, errorMessage);

            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getContext(), message);
        }

        @Override
        public void onSuccess(@NonNull String response) {
            String message = JSONParser.getMessage(response);

            // An empty server message falls back to the local thank-you text; either way the user
            // sees the dialog that leads home.
            if (TextUtils.isEmpty(message)) {
                showSuccessMessage(getString(R.string.thank_you), getString(R.string.thanks_for_submmiting));
            } else {
                showSuccessMessage(getString(R.string.thank_you), message);
            }
        }
    }
}
