/*
 * Binds coupon claim history records into RecyclerView rows, one row per record. The ViewHolder
 * looks up the row's table container and seven text views once, when the row is created.
 * onBindViewHolder then only sets values: a striped background chosen by position parity, plus
 * text copied straight from the record's fields.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.CouponClaimHistory;

import java.util.List;

public class CoupenClaimHistoryAdapter extends RecyclerView.Adapter<CoupenClaimHistoryAdapter.ViewHolder> {

    Context mContext = null;
    /**
     * Public and read on every bind and count. After replacing or changing it, the adapter must be
     * notified before the RecyclerView will show the change.
     */
    public List<CouponClaimHistory> couponClaimHistoryList = null;
    public CoupenClaimHistoryAdapter(Context context, List<CouponClaimHistory> couponClaimHistoryList) {
        this.mContext = context;
        this.couponClaimHistoryList = couponClaimHistoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_coupon_claim_history_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CouponClaimHistory couponClaimHistory = couponClaimHistoryList.get(position);
        // Even positions (0, 2, 4) get gray_light_2 and odd positions get gray_light_3. Both
        // branches set a color, so a recycled row never keeps the stripe from its previous
        // position.
        if(position%2 == 0){
            holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light_2));
        }
        else{
            holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light_3));
        }
        holder.claimDate.setText(couponClaimHistory.createdAt);
        holder.couponCode.setText(couponClaimHistory.couponCode);
        holder.addedBy.setText(couponClaimHistory.createdBy);
        holder.mode.setText(couponClaimHistory.mode);
        holder.status.setText(couponClaimHistory.processStatus);
        holder.pointsEarned.setText(couponClaimHistory.pointsEarned);
        // The coupon type column shows the record's product name.
        holder.couponType.setText(couponClaimHistory.productName);
    }



    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return couponClaimHistoryList != null ? couponClaimHistoryList.size() : 0;
    }

    /**
     * Caches the row's views so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TableLayout container = null;
        TextView claimDate = null;
        TextView couponCode = null;
        TextView addedBy = null;
        TextView mode = null;
        TextView pointsEarned = null;
        TextView status = null;
        TextView couponType = null;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_history_row_container);
            claimDate = itemView.findViewById(R.id.tv_claim_date);
            couponCode = itemView.findViewById(R.id.tv_coupon_code);
            addedBy = itemView.findViewById(R.id.tv_added_by);
            mode = itemView.findViewById(R.id.tv_mode);
            pointsEarned = itemView.findViewById(R.id.tv_points_earned);
            status = itemView.findViewById(R.id.tv_status);
            couponType = itemView.findViewById(R.id.tv_coupon_type);
        }
    }
}
