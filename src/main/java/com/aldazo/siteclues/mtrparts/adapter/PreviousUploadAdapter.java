/*
 * Shows previous uploads as cards in a RecyclerView, each with a category label, an image count
 * and a thumbnail. Tapping a card opens a FullScreenDialog over that upload's image array. The
 * fragment manager comes from SalesMainActivity or MainActivity depending on the signed-in user's
 * type, so the adapter's context must be the matching activity. Any error while opening the dialog
 * is printed and otherwise ignored.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.PreviousUploads;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.fragment.FullScreenDialog;

import java.util.List;

public class PreviousUploadAdapter extends RecyclerView.Adapter<PreviousUploadAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PreviousUploads> previousUploadsList;

    public PreviousUploadAdapter(Context context, List<PreviousUploads> previousUploadsList) {
        this.mContext = context;
        this.layoutInflater =LayoutInflater.from(context);
        // The list is kept by reference and must not be null, since getItemCount calls size on it
        // directly.
        this.previousUploadsList = previousUploadsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.element_previous_upload_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PreviousUploads previousUploads = previousUploadsList.get(position);
        holder.categoryName.setText(previousUploads.productDisplay);
        // String.valueOf keeps setText from reading the number as a string resource id.
        holder.imageCount.setText(String.valueOf(previousUploads.count));
        holder.cardView.setTag(previousUploads);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                try {
                    FullScreenDialog dialogFragment = new FullScreenDialog();
                    // The dialog receives the same array reference the row was bound with.
                    dialogFragment.images = previousUploads.images;

                    FragmentTransaction fragmentTransaction;
                    // User types 4 and 5 take the sales activity, and every other type takes
                    // MainActivity. If the context is a different activity, the cast throws and
                    // the catch below absorbs it.
                    if(MyApplication.getInstance().user.user_typeID == 4 || MyApplication.getInstance().user.user_typeID == 5) {
                        fragmentTransaction = ((SalesMainActivity) mContext).getSupportFragmentManager().beginTransaction();
                    }
                    else{
                        fragmentTransaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                    }
                    dialogFragment.show(fragmentTransaction, FullScreenDialog.TAG);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the first image is used as the thumbnail. A null or empty array clears the row's
        // earlier one.
        if(previousUploads.images != null && previousUploads.images.length > 0) {
            Glide.with(mContext).load(previousUploads.images[0]).into(holder.image);
        } else {
            Glide.with(mContext).clear(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor was null.
        return previousUploadsList.size();
    }



    /**
     * Caches the card, thumbnail and two labels found once per created row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        ImageView image;
        TextView imageCount;
        TextView categoryName;
        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.main_container);
            image = itemView.findViewById(R.id.iv_image);
            imageCount = itemView.findViewById(R.id.tv_image_count);
            categoryName = itemView.findViewById(R.id.tv_cat_name);
        }
    }

}
