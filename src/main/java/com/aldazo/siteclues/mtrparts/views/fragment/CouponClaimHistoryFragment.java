/*
 * Shows a paged history of coupon claims, for a retailer given in the arguments or otherwise for
 * the signed-in user. onCreateView wires a RecyclerView to the adapter and an endless-scroll
 * listener, then requests page 0. Each later page is requested when the listener calls onLoadMore.
 * Every reply is parsed and appended to the adapter's list, so pages pile up in arrival order.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.CoupenClaimHistoryAdapter;
import com.aldazo.siteclues.mtrparts.model.CouponClaimHistory;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.widget.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponClaimHistoryFragment extends AbstractFragment {

    private RecyclerView recyclerView = null;
    private CoupenClaimHistoryAdapter coupenClaimHistoryAdapter = null;
    /**
     * Holds only the page parsed last. It is null when the adapter is built, and each reply
     * replaces it rather than adding to it.
     */
    private List<CouponClaimHistory> couponClaimHistoryList = null;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_coupon_claim_history, container, false);
        recyclerView = view.findViewById(R.id.rcv_coupon_claim_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        coupenClaimHistoryAdapter = new CoupenClaimHistoryAdapter(getActivity(), couponClaimHistoryList);
        recyclerView.setAdapter(coupenClaimHistoryAdapter);
        // The scroll listener decides when more rows are needed and which page number to ask for;
        // this fragment only forwards that number to fetchClaimHistory.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                fetchClaimHistory(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The first page is requested as soon as the view is built.
        fetchClaimHistory(0);
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.coupon_claim_history);
    }

    /**
     * onTimeOut and onNoData skip their message once the fragment is detached; onSuccess updates
     * the adapter without that check.
     */
    private class ClaimHistoryListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String errorMessage) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), errorMessage);
        }

        @Override
        public void onNoData(String errorMessage) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), errorMessage);
        }

        @Override
        public void onSuccess(String dataObject) {
            couponClaimHistoryList = JSONParser.getCouponClaimHistory(dataObject);
            // The count is read before the append, so it is where the new rows start. Example:
            // with 10 rows shown and a page of 10 arriving, rows 10 to 19 are announced as
            // inserted.
            int lastItemPosition = coupenClaimHistoryAdapter.getItemCount();
            int newSize = couponClaimHistoryList.size();

            // The adapter may have been built with a null list before any reply, so its list is
            // created on the first successful page.
            if (null == coupenClaimHistoryAdapter.couponClaimHistoryList) {
                coupenClaimHistoryAdapter.couponClaimHistoryList = new ArrayList<>();
            }
            coupenClaimHistoryAdapter.couponClaimHistoryList.addAll(couponClaimHistoryList);
            coupenClaimHistoryAdapter.notifyItemRangeInserted(lastItemPosition, newSize);
        }
    }

    private void fetchClaimHistory(int page) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // With a retailerId argument, that retailer's history is requested; otherwise the
            // signed-in user's.
            if (getArguments() != null && getArguments().containsKey("retailerId"))
                jsonRequest.put("user_id", getArguments().getInt("retailerId"));
            else
                jsonRequest.put("user_id", MyApplication.getInstance().user.id);

            // page_id is 0 for the first request and the scroll listener's page number after that.
            jsonRequest.put("page_id", page);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/couponclaimhistory"
                    , jsonRequest, new ClaimHistoryListener(), true);
        } catch (Throwable t) {
            // Any failure while building or sending the request shows the internal error message.
            Utility.showSnackBar(getActivity(), getString(R.string.internal_error_code1001));
        }
    }
}
