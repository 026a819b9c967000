/*
 * Lists coupon confirmation results in a RecyclerView, each row showing a coupon code and its
 * message. One inflater, built from the constructor's context, creates every row. Each bind logs
 * the code and message at debug level through Timber before setting the two text views.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.CouponConfirmation;

import java.util.List;

import timber.log.Timber;

public final class CouponConfirmationAdapter extends RecyclerView.Adapter<CouponConfirmationAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<CouponConfirmation> couponConfirmationList;

    public CouponConfirmationAdapter(Context context, List<CouponConfirmation> couponConfirmationList) {
        this.mContext = context;
        // Built once and reused for every row instead of being fetched per inflation.
        this.layoutInflater = LayoutInflater.from(context);
        this.couponConfirmationList = couponConfirmationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.element_coupon_cofirmation_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CouponConfirmation couponConfirmation = couponConfirmationList.get(position);
        // Logs each bound pair, so scrolling produces one debug line per row bound.
        Timber.d("CouponConfirmation %s, %s", couponConfirmation.coupon, couponConfirmation.couponMessage);
        holder.tvCouponCode.setText(couponConfirmation.coupon);
        holder.tvCouponMessage.setText(couponConfirmation.couponMessage);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return couponConfirmationList != null ? couponConfirmationList.size() : 0;
    }


    /**
     * Holds the two text views found once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCouponCode;
        TextView tvCouponMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCouponCode = itemView.findViewById(R.id.tv_coupon_code);
            tvCouponMessage = itemView.findViewById(R.id.tv_coupon_message);
        }
    }

}
