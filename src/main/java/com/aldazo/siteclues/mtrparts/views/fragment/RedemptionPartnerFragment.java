/*
 * Shows the redemption partners as a two-column grid and fetches them from the server when none
 * are loaded yet. onCreateView builds the adapter over the current list first, then posts an empty
 * JSON body to the redemption-center endpoint if that list is still null. RedemptionCenterListener
 * either shows the no-data message or appends the parsed partners to the adapter's list. Because
 * the list is held on the fragment instance, a new view built while it is still set is filled from
 * it without another request.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.RedemptionPartnerAdapter;
import com.aldazo.siteclues.mtrparts.model.RedemptionPartner;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedemptionPartnerFragment extends AbstractFragment {

    private View view = null;
    private RecyclerView recyclerView = null;
    private RedemptionPartnerAdapter redemptionPartnerAdapter = null;
    /**
     * Null until the first successful response sets it.
     */
    private List<RedemptionPartner> redemptionPartnerList = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_redemption_partner, container, false);
        showPartnerList();
        // showPartnerList has just set the adapter, so in practice only a null list triggers the
        // request.
        if (redemptionPartnerAdapter == null || redemptionPartnerList == null) {
            try {
                NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://barcode-api.example/soft/barcode-app-api/redemption_center", new JSONObject(), new RedemptionCenterListener(), true);
            } catch (Throwable e) {
                // A failure to build or send the request becomes an internal-error snackbar.
                Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
            }
        }
        return view;
    }

    private void showPartnerList() {
        // Creates a new adapter on every call, handing it the current list even when that is still
        // null.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView = view.findViewById(R.id.rcv_redemption);
        redemptionPartnerAdapter = new RedemptionPartnerAdapter(requireActivity(), redemptionPartnerList);
        recyclerView.setAdapter(redemptionPartnerAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.redemption_partner);
    }

    /**
     * Auth errors open the shared session-expired dialog unless it is already showing; timeouts
     * and no-data replies return early if the fragment is detached.
     */
    private class RedemptionCenterListener implements NetworkTransactionListener<String> {

        public void onAuthError(String response) {
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, response);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        public void onTimeOut(String response) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), response);
        }

        public void onNoData(String response) {
            if (!isAdded()) return;
            // The no-data text is shown both in the screen's message view and as a snackbar.
            TextView tvMessage = view.findViewById(R.id.tv_message);
            tvMessage.setText(response);
            tvMessage.setVisibility(View.VISIBLE);
            Utility.showSnackBar(requireActivity(), response);
        }

        public void onSuccess(String response) {
            // Any earlier no-data message is hidden before the new results are shown.
            view.findViewById(R.id.tv_message).setVisibility(View.GONE);
            redemptionPartnerList = JSONParser.getRedemptionPartnerList(response);
            if (redemptionPartnerAdapter == null) {
                showPartnerList();
            } else {
                // append the received partners to the adapter's list
                int positionStart = redemptionPartnerAdapter.getItemCount();
                // positionStart is read before addAll, so with 4 items already shown and 6
                // received, the inserts are reported at positions 4 to 9.
                int itemCount = redemptionPartnerList.size();
                // An adapter built before the first load holds a null list, which is replaced here
                // by an empty one before appending.
                if (redemptionPartnerAdapter.redemptionPartnerList == null) {
                    redemptionPartnerAdapter.redemptionPartnerList = new ArrayList<>();
                }
                redemptionPartnerAdapter.redemptionPartnerList.addAll(redemptionPartnerList);
                redemptionPartnerAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }
    }
}
