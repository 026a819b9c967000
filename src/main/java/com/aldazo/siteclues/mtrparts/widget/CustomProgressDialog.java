package com.aldazo.siteclues.mtrparts.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.aldazo.siteclues.mtrparts.R;

/**
 * A modal "please wait" dialog. Building it shows nothing; dismiss is safe when not showing.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_progress_dialog);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
