/*
 * Builds and shows a non-cancelable, full-width dialog from its constructor alone. The dialog
 * holds a message, an OK button that dismisses it and, when given a non-empty list, a RecyclerView
 * of coupon statuses filled by CouponConfirmationAdapter. If anything thrown during setup, its
 * stack trace is printed, and a long toast tells the user to check coupon status in the
 * transaction details.
 */
package com.aldazo.siteclues.mtrparts.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.CouponConfirmationAdapter;
import com.aldazo.siteclues.mtrparts.model.CouponConfirmation;

import java.util.List;

public final class CouponConfirmationDialog extends Dialog {

    public CouponConfirmationDialog(@NonNull final Context context,
                                    @Nullable final List<CouponConfirmation> couponConfirmationList,
                                    final String message) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_coupon_confirmation);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            setCancelable(false);
            final TextView tvMessage = findViewById(R.id.tv_message);
            tvMessage.setText(message);
            final View btnOk = findViewById(R.id.tv_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss();
                }
            });


            // A null or empty list leaves the RecyclerView without an adapter, while the message
            // and OK button still show.
            if (couponConfirmationList != null && couponConfirmationList.size() > 0) {
                final RecyclerView recyclerView = findViewById(R.id.rcv_coupon_status);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(new CouponConfirmationAdapter(context, couponConfirmationList));
            }

            // Shown as the constructor's last step, so callers only need to construct the dialog.
            show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Uses the application-wide context from MyApplication, not the dialog's context, for
            // the fallback toast.
            Toast.makeText(MyApplication.getInstance().mContext, MyApplication.getInstance().mContext.getString(R.string.check_coupons_status_in_transaction_details),
                    Toast.LENGTH_LONG).show();
        }

    }
}
