/*
 * Lets the user type coupon codes by hand and claim them all in one request. Each tap of the add
 * button inflates another numbered input and appends its field to editTextList. The claim button
 * checks every field by length, joins the accepted codes with commas and posts them with supplier
 * and retailer ids. On success a confirmation dialog lists the outcome and every input is cleared.
 * The options menu switches to the scanning screen and passes the retailer arguments on.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.CouponConfirmation;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.CouponConfirmationDialog;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class AddCouponManually extends AbstractFragment implements View.OnClickListener {

    private LinearLayout couponLayout = null;
    /**
     * Kept from onCreateView so that addCoupons can inflate more rows later.
     */
    private LayoutInflater layoutInflater = null;
    /**
     * One field per inflated row, in display order; addCoupons numbers the hints from its size.
     */
    private List<EditText> editTextList = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_add_coupon_manually, container, false);
        layoutInflater = inflater;

        editTextList = new ArrayList<>();

        couponLayout = view.findViewById(R.id.ll_coupon_layout_container);

        FloatingActionButton fab_claim_coupons = (FloatingActionButton) view.findViewById(R.id.fab_claim_coupons);
        fab_claim_coupons.setOnClickListener(this);

        FloatingActionButton fab_add_more_coupons = (FloatingActionButton) view.findViewById(R.id.fab_add_more_coupons);
        fab_add_more_coupons.setOnClickListener(this);

        // The screen starts with one empty coupon field.
        addCoupons();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items left by other fragments before adding the scan action.
        menu.clear();
        inflater.inflate(R.menu.menu_scan_coupon, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_scan_coupon:
                Bundle bundle = getArguments();
                // When a retailerId is given, the whole argument bundle goes to the scanning
                // screen; otherwise that screen gets no arguments. Either way it is pushed onto
                // the back stack without popping this one.
                if (bundle != null && bundle.containsKey("retailerId")) {
                    setFragment(AddCouponScanningFragment.class, true, false, bundle);
                    return true;
                } else {
                    setFragment(AddCouponScanningFragment.class, true, false, null);
                    return true;
                }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return AddCouponScanningFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.add_coupon_manually);
    }

    @Override
    public void onClick(View view) {

        JSONObject jsonObject;
        switch (view.getId()) {
            case R.id.fab_claim_coupons:
                StringBuilder stringBuilder = new StringBuilder();
                // Each field is trimmed and accepted only at 18, 8 or 7 characters; anything else,
                // empty included, gets the error animation and is left out.
                for (EditText e : editTextList) {
                    Timber.d("EditText: %s", e.getText().toString());
                    String coupon = e.getText().toString().trim();
                    Timber.d("Coupon %s", coupon);

                    if (!TextUtils.isEmpty(coupon) && coupon.length() == 18) {
                        // A comma goes before every code but the first, so "ABCDEFG" then
                        // "12345678" gives "ABCDEFG,12345678".
                        if (!TextUtils.isEmpty(coupon) && stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                            stringBuilder.append(coupon);
                        } else if (!TextUtils.isEmpty(coupon) && stringBuilder.length() == 0) {
                            stringBuilder.append(coupon);
                        }

                    } else if (!TextUtils.isEmpty(coupon) && coupon.length() == 8) {

                        if (!TextUtils.isEmpty(coupon) && stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                            stringBuilder.append(coupon);
                        } else if (!TextUtils.isEmpty(coupon) && stringBuilder.length() == 0) {
                            stringBuilder.append(coupon);
                        }
                    } else if (!TextUtils.isEmpty(coupon) && coupon.length() == 7) {

                        if (!TextUtils.isEmpty(coupon) && stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                            stringBuilder.append(coupon);
                        } else if (!TextUtils.isEmpty(coupon) && stringBuilder.length() == 0) {
                            stringBuilder.append(coupon);
                        }
                    } else {
                        Utility.setAnimation(e, getString(R.string.enter_valid_coupon));
                    }
                }
                String couponstring = stringBuilder.toString();
                Timber.d("Couponstring %s", couponstring);
                // At least one accepted code is needed to send; invalid fields alone don't stop
                // the valid ones from being sent.
                if (couponstring != null && couponstring.length() <= 0) {
                    Utility.showSnackBar(requireActivity(), getString(R.string.enter_atleast_a_coupon));
                } else {

                    jsonObject = new JSONObject();
                    try {
                        Bundle bundle = getArguments();
                        // With a retailerId argument the claim is made for that retailer; without
                        // one, the user's own id fills both supplier and retailer.
                        if (bundle != null && bundle.containsKey("retailerId")) {
                            jsonObject.put("supplier_id", MyApplication.getInstance().user.id);
                            // getInt returns 0 when retailerId was not stored as an int.
                            jsonObject.put("retailer_id", bundle.getInt("retailerId"));
                        } else {
                            jsonObject.put("supplier_id", MyApplication.getInstance().user.id);
                            jsonObject.put("retailer_id", MyApplication.getInstance().user.id);
                        }

                        jsonObject.put("coupons", couponstring);

                        NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/addcoupons", jsonObject,
                                new NetworkTransactionListener<String>() {
                                    @Override
                                    public void onAuthError(String message) {

                                        // Session expiry goes to the application's current
                                        // activity, so this callback does not use the fragment's
                                        // own activity.
                                        SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
                                        if (!SessionExpiredDialog.isShowing()) {
                                            SessionExpiredDialog.show();
                                        }
                                    }

                                    @Override
                                    public void onTimeOut(String message) {
                                        // The response can arrive after the fragment is detached,
                                        // when requireActivity would throw, so the callback
                                        // returns early.
                                        if (!isAdded()) return;
                                        Utility.showSnackBar(requireActivity(), message, getString(R.string.ok));
                                    }

                                    @Override
                                    public void onNoData(String message) {
                                        if (!isAdded()) return;
                                        Utility.showSnackBar(requireActivity(), message, getString(R.string.ok));
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        if (!isAdded()) return;

                                        List<CouponConfirmation> couponConfirmationList = JSONParser.getCouponConfirmation(result);
                                        // A non-empty confirmation list shows the dialog; the
                                        // fields are then emptied but stay in place for new codes.
                                        if (couponConfirmationList.size() > 0) {
                                            new CouponConfirmationDialog(requireActivity(),
                                                    couponConfirmationList, getString(R.string.add_coupon_message));
                                            for (EditText e : editTextList) {
                                                e.setText("");
                                            }

                                        } else {
                                            // An empty list falls back to the message text parsed
                                            // from the response.
                                            Utility.showSnackBar(requireActivity(),JSONParser.getMessage(result), getString(R.string.ok));
                                        }
                                    }
                                }, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.fab_add_more_coupons:
                addCoupons();
                break;

            default:
                break;
        }

    }

    private void addCoupons() {
        // Inflated without a parent so it can be added to couponLayout below.
        TextInputLayout textInputLayout = (TextInputLayout) layoutInflater.inflate(R.layout.element_add_more_coupon, null);
        // Hints follow the field count: with two fields already present, the new one reads "Coupon
        // 3".
        textInputLayout.setHint("Coupon " + (editTextList.size() + 1));
        EditText editText = textInputLayout.findViewById(R.id.et_coupon1);
        couponLayout.addView(textInputLayout);
        editTextList.add(editText);
    }

}
