/*
 * Keeps one session-expired dialog in static fields shared by every caller, which calls
 * getInstance with an activity and message and then show, checking isShowing first as
 * SplashActivity does. getInstance builds a new dialog unless the current one is showing. Tapping
 * OK starts LoginActivity, clears the preferences, finishes the activity and resets the static
 * state. show displays the dialog on a live activity; for a finishing one it starts LoginActivity
 * in a new task and shows the message as a snackbar.
 */
package com.aldazo.siteclues.mtrparts.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.views.activity.LoginActivity;
import com.aldazo.siteclues.mtrparts.views.activity.MainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SalesMainActivity;
import com.aldazo.siteclues.mtrparts.views.activity.SplashActivity;

public final class SessionExpiredDialog {
    /**
     * These fields hold the activity and its dialog until OK resets them.
     */
    private static SessionExpiredDialog sessionExpiredDialog;
    private static Dialog dialog;
    private static String message;
    private static Activity mActivity;

    /**
     * The message is updated on every call, but a dialog that is kept keeps its old text, since
     * the text is set only in the constructor.
     */
    public static SessionExpiredDialog getInstance(final Activity activity, final String errorMessage) {
        // set before construction so the dialog shows this message
        message = errorMessage;
        // A dialog that is showing is kept, so repeated auth errors do not stack dialogs. Otherwise
        // the dialog is built again, for this activity and with this message.
        if (sessionExpiredDialog == null || !dialog.isShowing()) {
            sessionExpiredDialog = new SessionExpiredDialog(activity);
            mActivity = activity;
        }
        return sessionExpiredDialog;
    }

    /**
     * Reads the static message at build time, so getInstance must assign it before constructing.
     */
    private SessionExpiredDialog(final Activity activity) {
        dialog = new Dialog(activity);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setContentView(R.layout.dialog_session_expired);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final TextView textView = dialog.findViewById(R.id.txtMessage);
        textView.setText(message);
        final View btnOk = dialog.findViewById(R.id.tv_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started before this activity finishes, and the preferences are cleared
                // through PrefManager in between.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                dialog.dismiss();
                PrefManager.getInstance(activity);
                PrefManager.clear();
                activity.finish();
                // Lets go of the finished activity and its dialog
                sessionExpiredDialog = null;
                dialog = null;
                mActivity = null;
            }
        });
    }

    /**
     * False both before any dialog is built and after OK has reset the static fields.
     */
    public static boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public static void show() {
        try {
            // With no dialog built, the thrown exception is caught below, so show does nothing.
            if (dialog == null) {
                throw new NullPointerException();
            }

            // A finishing activity cannot host the dialog, so that case goes to login instead.
            if (mActivity != null && !mActivity.isFinishing()) {
                dialog.show();
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // NEW_TASK lets the login screen start even though the stored activity is
                // finishing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                // Only these three screens are finished here; any other stored activity stays
                // open.
                if (mActivity instanceof SplashActivity || mActivity instanceof MainActivity
                        || mActivity instanceof SalesMainActivity) {
                    mActivity.finish();
                }
                Utility.showSnackBar(mActivity, message);
            }
        } catch (Throwable ignored) {
        }
    }
}
