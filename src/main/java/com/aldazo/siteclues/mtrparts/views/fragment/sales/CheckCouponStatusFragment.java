/*
 * Lets a sales user look up one coupon. A search field in the options menu takes the code.
 * checkCouponStatus blanks the eight result labels and posts the code as JSON.
 * CouponStatusListener then fills the labels from the parsed reply or shows the server's message.
 * The labels are bound in onCreateView, and both the request path and the reply handler write to
 * them. The menu and search view are kept in fields so each lookup can clear the field and
 * collapse the search action after it is submitted.
 */
package com.aldazo.siteclues.mtrparts.views.fragment.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.CouponStatus;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AbstractFragment;

import org.json.JSONObject;

public class CheckCouponStatusFragment extends AbstractFragment {

    private Menu menu;
    private SearchView searchView;
    /**
     * Result labels, bound in onCreateView, blanked by checkCouponStatus before each request and
     * filled by CouponStatusListener.
     */
    private TextView tvClaimStatus, tvClaimedBy, tvMobile, tvFirmName, tvPoints, tvProductName, tvClaimedOn, tvClaimMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the framework calls onCreateOptionsMenu, which is where the coupon search
        // field is built.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_layout_check_coupon_status, container, false);

        //Init
        tvClaimStatus = view.findViewById(R.id.tv_claim_status);
        tvClaimedBy = view.findViewById(R.id.tv_claimed_by);
        tvMobile = view.findViewById(R.id.tv_mobile_number);
        tvFirmName = view.findViewById(R.id.tv_company_name);
        tvPoints = view.findViewById(R.id.tv_points);
        tvProductName = view.findViewById(R.id.tv_product_name);
        tvClaimedOn = view.findViewById(R.id.tv_claimed_on);
        tvClaimMode = view.findViewById(R.id.tv_claim_mode);

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return SalesHomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.check_coupon);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_coupon_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_coupon_search);

        // Kept so checkCouponStatus can collapse the search action after each submission.
        this.menu = menu;
        searchView = (SearchView) searchItem.getActionView();

        // Opens the field expanded and keeps it that way, so the user can type without first
        // tapping the icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        ImageView imageView = searchView.findViewById(R.id.search_mag_icon);

        // Removing and re-adding the magnifier icon moves it to the last position in its parent,
        // after the text field.
        ViewGroup viewGroup = (ViewGroup) imageView.getParent();
        viewGroup.removeView(imageView);
        viewGroup.addView(imageView);

        searchView.setQueryHint(getString(R.string.type_coupon_here));
        // With bounds adjusted, a zero maximum width and its drawable cleared below, the icon
        // shows nothing.
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(0);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        imageView.setImageDrawable(null);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only non-empty queries of exactly 18, 8 or 7 characters are sent. For example, a
                // 10-character entry or an empty one only shows the invalid-coupon snackbar.
                if (!TextUtils.isEmpty(query) && query.length() == 18) {
                    checkCouponStatus(query);
                } else if (!TextUtils.isEmpty(query) && query.length() == 8) {
                    checkCouponStatus(query);
                } else if (!TextUtils.isEmpty(query) && query.length() == 7) {
                    checkCouponStatus(query);
                } else {
                    Utility.showSnackBar(getActivity(),getString(R.string.enter_valid_coupon));
                }
                // Returning false leaves the SearchView free to run its own default submit
                // handling afterwards.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (TextUtils.isEmpty(s)) {

                }
                return true;
            }

        });
    }

    private void checkCouponStatus(String couponNumber) {

        // Empties and unfocuses the field first, so the next lookup starts from an empty query.
        searchView.setQuery(null, false);
        searchView.setIconified(false);
        searchView.clearFocus();

        if (menu != null) {
            menu.findItem(R.id.action_coupon_search).collapseActionView();
        }

        // Blanks the previous result, so a reply that parses to nothing leaves empty labels rather
        // than an older coupon's details.
        tvClaimStatus.setText("");
        tvClaimedBy.setText("");
        tvMobile.setText("");
        tvFirmName.setText("");
        tvPoints.setText("");
        tvProductName.setText("");
        tvClaimedOn.setText("");
        tvClaimMode.setText("");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coupon", couponNumber);

            // The reply arrives later on a new CouponStatusListener; the final flag is passed
            // through to NetworkTransaction unchanged.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/checkcouponstatus", jsonObject, new CouponStatusListener(), true);

        } catch (final Throwable tr) {
            // Any throwable from building the JSON or starting the request ends here as a generic
            // internal-error snackbar.
            Utility.showSnackBar(getActivity(),getString(R.string.internal_error_code1001));
        }
    }

    private class CouponStatusListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            // Builds the dialog on the activity stored in the application object and calls show
            // only when it is not already visible.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            // Skips UI work once the fragment is no longer added, since the reply can arrive after
            // the user has left the screen.
            if (!isAdded()) return;
            // The message goes into the status label as well as a snackbar, so it remains on
            // screen after the snackbar disappears.
            tvClaimStatus.setText(message);
            Utility.showSnackBar(getActivity(),message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            tvClaimStatus.setText(message);
            Utility.showSnackBar(getActivity(),message);
        }

        @Override
        public void onSuccess(String result) {

            CouponStatus couponStatus = JSONParser.getCouponStatus(result);

            // A null parse result leaves every label as checkCouponStatus blanked it.
            if (couponStatus != null) {

                tvClaimStatus.setText(couponStatus.couponStatus);
                tvClaimedBy.setText(couponStatus.name);
                tvMobile.setText(couponStatus.primaryMobile);
                tvFirmName.setText(couponStatus.firmName);
                tvPoints.setText(couponStatus.points);
                tvProductName.setText(couponStatus.productName);
                tvClaimedOn.setText(couponStatus.createdAt);
                tvClaimMode.setText(couponStatus.mode);

            }

        }
    }

}
