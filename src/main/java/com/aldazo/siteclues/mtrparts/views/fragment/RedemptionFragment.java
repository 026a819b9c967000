/*
 * Shows one redemption partner's gift image, HTML terms and usage notes, then runs the redemption
 * as a chain of dialogs and requests. The user picks a denomination and accepts the terms, and a
 * confirmation dialog calls checkRedemptionPoits. A successful points check opens the OTP dialog,
 * whose button posts the OTP through saveRedemptionData. The OTP dialog and its views are kept in
 * fields so that the resend handler and the network listeners can clear or close them when a reply
 * arrives. On success the server's remaining points are written back to the user before the screen
 * is popped.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.DenominationAdapter;
import com.aldazo.siteclues.mtrparts.model.RedemptionPartner;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import org.json.JSONObject;

public class RedemptionFragment extends AbstractFragment implements View.OnClickListener {

    private View view = null;
    /**
     * Views of the OTP dialog, bound again each time showOtpDialog builds a new dialog.
     */
    private TextView tvValidateOtp = null;
    private TextView tvOtpMessage = null;
    private EditText etOtpValue = null;
    /**
     * Filled from the "redemptionPartnerDetails" argument; onCreateView and getTitle read its
     * fields.
     */
    private RedemptionPartner redemptionPartner = null;
    private TextView tvDenomination = null, tvAvailablePoint = null;
    private WebView wvTnc = null, wvHowToUse = null;
    /**
     * Reference taken from the application-wide user in onCreateView; its currentPoints decides
     * which denominations may be chosen.
     */
    private User user = null;
    /**
     * OTP dialog built by showOtpDialog; SaveRedemptionDataListener dismisses it, and
     * saveRedemptionData is only reached from that dialog's own button, so it exists by then.
     */
    private Dialog dialog = null;
    private TextView tvResendOtp = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_redemption, container, false);
        // The partner comes in as a Parcelable under this key; everything below reads its url,
        // HTML texts and denominations.
        if (getArguments().containsKey("redemptionPartnerDetails")) {
            redemptionPartner = getArguments().getParcelable("redemptionPartnerDetails");
        }
        user = MyApplication.getInstance().user;

        // Glide loads the partner's image from its url into the gift ImageView.
        Glide.with(getActivity()).load(redemptionPartner.url).into((ImageView) view.findViewById(R.id.iv_gift_image));

        wvTnc = (WebView) view.findViewById(R.id.wv_tnc);
        // Terms and how-to-use arrive as HTML strings and are rendered as given, both with a
        // default font size of 12.
        wvTnc.loadData(redemptionPartner.termsConditions, "text/html", "UTF-8");
        wvTnc.getSettings().setDefaultFontSize(12);

        wvHowToUse = (WebView) view.findViewById(R.id.wv_how_use);
        wvHowToUse.loadData(redemptionPartner.howToUse, "text/html", "UTF-8");
        wvHowToUse.getSettings().setDefaultFontSize(12);

        tvDenomination = view.findViewById(R.id.tv_denomination);
        tvDenomination.setOnClickListener(this);

        tvAvailablePoint = view.findViewById(R.id.tv_available_point);
        // Shows the balance at creation; showSuccessMessage later replaces this text with the
        // server's remaining points.
        tvAvailablePoint.setText(String.valueOf(user.user_points.currentPoints));

        Button btnRedeem = view.findViewById(R.id.btn_redeem);
        btnRedeem.setOnClickListener(this);
        return view;
    }

    @Override
    public String getTitle() {
        return "Redemption - " + redemptionPartner.brandName;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return RedemptionPartnerFragment.class;
    }

    @Override
    public void onClick(View v) {
        // Handles both the denomination label and the redeem button, dispatched by view id.
        switch (v.getId()) {
            case R.id.tv_denomination:
                // A new dialog is built on each tap, listing the partner's denominationList
                // through DenominationAdapter.
                final Dialog denominationDialog = new Dialog(getActivity());
                View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_denomination, null);
                ((TextView) customView.findViewById(R.id.tv_title)).setText(getString(R.string.select_denomination));
                ListView listView = customView.findViewById(R.id.lv_items);
                final DenominationAdapter denominationAdapter = new DenominationAdapter(getActivity(), redemptionPartner.denominationList);
                denominationAdapter.notifyDataSetChanged();
                listView.setAdapter(denominationAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        denominationDialog.dismiss();
                        // Each item is parsed as a whole number; a choice above the balance, e.g.
                        // 500 with 300 points, only shows a snackbar and leaves the label's
                        // previous text in place.
                        long denom = Long.parseLong(denominationAdapter.getItem(position));
                        if (user.user_points.currentPoints < denom) {
                            Utility.showSnackBar(getActivity(), getString(R.string.invalid_points_to_redeem), getString(R.string.ok));
                            return;
                        }
                        // The label itself stores the choice; the redeem check and both redemption
                        // requests read it back from here.
                        tvDenomination.setText(String.valueOf(denom));
                    }
                });

                denominationDialog.setContentView(customView);
                denominationDialog.show();
                break;

            case R.id.btn_redeem:
                CheckBox chkTnc = view.findViewById(R.id.chk_tnc);
                boolean isValid = true;
                // The label counts as unchosen while its text equals the select_denomination
                // prompt, compared ignoring case.
                if (getString(R.string.select_denomination).equalsIgnoreCase(tvDenomination.getText().toString().trim())) {
                    Utility.showSnackBar(getActivity(), getString(R.string.pls_select_coupon_denom));
                    isValid = false;
                } else if (!chkTnc.isChecked()) {
                    Utility.showSnackBar(getActivity(), getString(R.string.accept_tnc));
                    isValid = false;
                }

                if (isValid) {
                    String denom = tvDenomination.getText().toString().trim();
                    // This local confirmation dialog hides the field of the same name, so it is
                    // never the OTP dialog the listeners close.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirmation);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Not cancelable, so only the yes or no button closes it.
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.tv_message)).setText(String.format(getString(R.string.confirm_redemption), denom));
                    TextView yes = dialog.findViewById(R.id.tv_yes);
                    TextView no = dialog.findViewById(R.id.tv_no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Confirming moves on to the server-side points check; declining just
                            // closes the dialog.
                            checkRedemptionPoits();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts partner id, user id and the chosen value as redeem_val; only a successful reply opens
     * the OTP dialog, and any exception while building or sending becomes an internal-error
     * snackbar.
     */
    void checkRedemptionPoits() {
        JSONObject json = new JSONObject();
        try {
            json.put("partner_id", redemptionPartner.id);
            json.put("user_id", user.id);
            json.put("redeem_val", tvDenomination.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/check_redemption_points", json, new RedemptionPointsListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    /**
     * Auth errors open the shared SessionExpiredDialog unless it is already showing; the other
     * callbacks return early once the fragment is detached, since getActivity would then be null.
     */
    class RedemptionPointsListener implements NetworkTransactionListener<String> {

        public final void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        public final void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
        }

        public final void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
        }

        public final void onSuccess(String response) {
            if (!isAdded()) return;
            // The reply body is not read; success alone leads to the OTP step.
            showOtpDialog();
        }
    }

    /**
     * Asks for a new OTP using only the user's primary mobile; the OTP dialog stays open so the
     * new code can be typed into it.
     */
    private void resendOtp() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", user.primary_mobile);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/resendOTP", json, new ResendOtpListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    class ResendOtpListener implements NetworkTransactionListener<String> {

        public final void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        public final void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
        }

        public final void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
        }

        public final void onSuccess(String response) {
            if (!isAdded()) return;
            try {
                // The toast is wrapped so that a failure to show it is only printed.
                Toast.makeText(getActivity(), getString(R.string.otp_resent), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the same three values as the points check plus the trimmed OTP; the OTP is not checked
     * locally, so an empty field is sent as an empty string.
     */
    private void saveRedemptionData() {
        JSONObject json = new JSONObject();
        try {
            json.put("partner_id", redemptionPartner.id);
            json.put("user_id", user.id);
            json.put("redeem_val", tvDenomination.getText().toString().trim());
            json.put("otp_val", etOtpValue.getText().toString().trim());
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/save_redemption_data", json, new SaveRedemptionDataListener(), true);
        } catch (Throwable e) {
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }

    class SaveRedemptionDataListener implements NetworkTransactionListener<String> {

        public final void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        /**
         * A timeout clears the OTP and closes the dialog, so a retry starts again from the redeem
         * button and its points check.
         */
        public final void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
            etOtpValue.setText("");
            dialog.dismiss();
        }

        /**
         * Handled the same way as a timeout.
         */
        public final void onNoData(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), response);
            etOtpValue.setText("");
            dialog.dismiss();
        }

        public final void onSuccess(String response) {
            if (!isAdded()) return;
            dialog.dismiss();
            // The reply is parsed into the positional array that showSuccessMessage reads.
            showSuccessMessage(JSONParser.getRedemptionDataArray(response));
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call and stores it in the field, replacing any
     * earlier one; the validate button's label is set to the redeem string.
     */
    void showOtpDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enter_otp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvResendOtp = dialog.findViewById(R.id.tv_resend_otp);
        tvValidateOtp = dialog.findViewById(R.id.tv_validate_otp);
        tvValidateOtp.setText(getString(R.string.redeem));
        tvOtpMessage = dialog.findViewById(R.id.tv_otp_message);
        etOtpValue = dialog.findViewById(R.id.et_otp);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the typed code before requesting a new one.
                etOtpValue.setText("");
                resendOtp();
            }
        });

        tvValidateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRedemptionData();
            }
        });
        dialog.show();
    }


    /**
     * Expects list positions 0 voucher code, 1 pin, 2 points redeemed, 3 reference, 4 remaining
     * points; any throwable, such as a shorter array or a non-numeric list[4], is only printed,
     * and the dialog is then not shown.
     */
    private void showSuccessMessage(String[] list) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_redepmtion_success);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tv_redeem_message)).setText(String.format(getString(R.string.successfully_redeemed), list[2]));
            ((TextView) dialog.findViewById(R.id.tv_voucher_code)).setText(list[0]);
            ((TextView) dialog.findViewById(R.id.tv_voucher_pin)).setText(list[1]);
            ((TextView) dialog.findViewById(R.id.tv_points_redeemed)).setText(list[2]);
            ((TextView) dialog.findViewById(R.id.tv_redemption_ref)).setText(list[3]);
            ((TextView) dialog.findViewById(R.id.tv_remaining_points)).setText(list[4]);

            // The balance label on this screen is updated before the dialog opens.
            tvAvailablePoint.setText(list[4]);

            // Both the application user and the local reference are set, so the two stay in step
            // even if the application's user object has been replaced.
            MyApplication.getInstance().user.user_points.currentPoints = Double.parseDouble(list[4]);
            user.user_points.currentPoints = Double.parseDouble(list[4]);

            TextView tvOk = dialog.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // OK closes the dialog and pops the back stack, leaving this redemption
                    // screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            dialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
