/*
 * Shows a full-width, non-cancelable dialog whose banner image Glide loads from the given URL, and
 * it displays itself as soon as it is constructed; the close icon is the only way to dismiss it.
 */
package com.aldazo.siteclues.mtrparts.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.R;

public final class OfferDialog extends Dialog {

    public OfferDialog(@NonNull Context context, @Nullable final String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_offers);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
        final ImageView imageView = findViewById(R.id.iv_banner_image);

        // The load is asynchronous, so the dialog appears before the image arrives.
        Glide.with(context)
                .load(url)
                .into(imageView);

        final ImageView ivCloseOfferDialog = findViewById(R.id.iv_close);
        ivCloseOfferDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        show();
    }
}
