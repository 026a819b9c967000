/*
 * Feeds a RecyclerView with one row per ProductWisePoint. onCreateViewHolder inflates the row
 * layout, the ViewHolder looks up its two text views once, and onBindViewHolder copies the product
 * name and total points of the item at the given position into them. The list is kept by
 * reference, so the owner must notify the adapter after changing it.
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
import com.aldazo.siteclues.mtrparts.model.ProductWisePoint;

import java.util.List;

public class ProductWisePointsAdapter extends RecyclerView.Adapter<ProductWisePointsAdapter.ViewHolder> {
    private Context mContext;
    List<ProductWisePoint> productWisePointList;

    public ProductWisePointsAdapter(Context mContext, List<ProductWisePoint> productWisePointList) {
        this.mContext = mContext;
        this.productWisePointList = productWisePointList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.element_produtwise_point_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductWisePointsAdapter.ViewHolder holder, int position) {

        ProductWisePoint pointdata = productWisePointList.get(position);
        holder.productNameView.setText(pointdata.productName);
        holder.pointsView.setText(pointdata.totalPoint);

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return productWisePointList != null ? productWisePointList.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView productNameView;
        TextView pointsView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so rebinding a recycled row needs no findViewById calls.
            productNameView = itemView.findViewById(R.id.tv_product_name);
            pointsView = itemView.findViewById(R.id.tv_points);
        }
    }
}
