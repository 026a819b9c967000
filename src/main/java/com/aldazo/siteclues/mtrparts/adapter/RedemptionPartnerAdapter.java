/*
 * Shows redemption partners as a RecyclerView of image cards, and tapping a card opens
 * RedemptionFragment inside MainActivity with that partner. The inflater and a
 * CustomProgressDialog are built once from the constructor's Context. Each bind stores the partner
 * on the card as its tag, and the click listener reads that tag when clicked. The Context must be
 * a MainActivity, because the click handler casts it to one.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.RedemptionPartner;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.RedemptionFragment;
import com.aldazo.siteclues.mtrparts.widget.CustomProgressDialog;

import java.util.List;

public class RedemptionPartnerAdapter extends RecyclerView.Adapter<RedemptionPartnerAdapter.ViewHolder> {

    public List<RedemptionPartner> redemptionPartnerList;
    Context mContext;
    CustomProgressDialog progressDialog = null;
    private LayoutInflater inflater;


    public RedemptionPartnerAdapter(Context mContext, List<RedemptionPartner> redemptionPartnerList) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.redemptionPartnerList = redemptionPartnerList;
        // Built from the same Context as the inflater, once per adapter rather than per row.
        progressDialog = new CustomProgressDialog(mContext);

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.element_redemption_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        RedemptionPartner partner = redemptionPartnerList.get(position);

        // Recycled cards get rebound, so the tag always holds the partner last bound to this card,
        // and the listener resolves it at click time.
        holder.partenerContainer.setTag(partner);
        holder.partenerContainer.setOnClickListener(view -> {

            RedemptionPartner partner1 = (RedemptionPartner) view.getTag();
            Bundle bundle = new Bundle();
            // The partner travels as a Parcelable under this key, which the receiving fragment
            // must read back with the same string.
            bundle.putParcelable("redemptionPartnerDetails", partner1);
            ((MainActivity) mContext).setFragment(RedemptionFragment.class, true, false, bundle);
        });

        // Glide loads the URL asynchronously into the card's image, tied to mContext's lifecycle,
        // and starting a new load on a recycled ImageView replaces the earlier request.
        Glide.with(mContext)
                .load(partner.url)
                .into(holder.giftImage);

    }

    @Override
    public int getItemCount() {
        // A null list shows zero cards instead of failing.
        return redemptionPartnerList != null ? redemptionPartnerList.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        CardView partenerContainer;
        ImageView giftImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            partenerContainer = itemView.findViewById(R.id.cv_partner_container);
            giftImage = itemView.findViewById(R.id.iv_gift_image);
        }
    }
}
