/*
 * Collects static UI and data helpers: an error shake for input fields, a whole-number check, date
 * formatting, toast and snackbar messages, and Bitmap-to-Base64 encoding. The snackbar methods
 * fall back to a toast when the activity lacks the snackbar anchor layout or the device is older
 * than Lollipop. Both snackbar methods replace a null context with the application's stored one.
 */
package com.aldazo.siteclues.mtrparts.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utility {

    /**
     * Sets the error text and focus first, then shakes the field with a 10-pixel horizontal
     * translation that CycleInterpolator(7) swings back and forth seven times within 300 ms.
     */
    public static void setAnimation(EditText editText, String msg) {
        editText.setError(msg);
        editText.requestFocus();
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(300);
        shake.setInterpolator(new CycleInterpolator(7));
        editText.startAnimation(shake);
    }

    /**
     * Accepts only what Long.parseLong parses: an optional sign followed by digits within long
     * range. Example: "-42" gives true, while "12.5", "", null and twenty nines all give false.
     */
    public static boolean isNumber(String strNum) {
        boolean isNumber = true;
        try {
            Long.parseLong(strNum);
        } catch (NumberFormatException e) {
            isNumber = false;
        } catch (Throwable e) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Formats in the device's default time zone as a two-digit day, English short month, comma and
     * four-digit year, and returns an empty string if formatting throws.
     */
    public static String getDate(long milliSeconds) {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
            date = formatter.format(new Date(milliSeconds));
        } catch (Throwable e) {

        }
        return date;
    }

    /**
     * Displaying Toast
     */
    public static void showToast(Context context, String message) {
        // Any exception is swallowed, so a failed toast shows nothing and reports nothing.
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // A text toast has no view of its own on recent Android versions, and is shown untinted
            if (toast.getView() != null) toast.getView().getBackground().setColorFilter(context.getResources().getColor(R.color.divider), PorterDuff.Mode.SRC_IN);
            toast.show();
        } catch (Throwable e) {

        }
    }

    /**
     * Displaying material design snack bar
     */
    public static void showSnackBar(Context context, String message) {
        // A null context is replaced by the application's stored context; if that lookup throws,
        // the message is dropped.
        if (null == context) {
            try {
                context = MyApplication.getInstance().mContext;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        // The context is cast to Activity, so any other kind of context throws a
        // ClassCastException that is not caught here. The snackbar anchors to the view with id
        // dummy_layout_for_snackbar.
        View mainLayout = ((Activity) context).getWindow().getDecorView().getRootView().findViewById(R.id.dummy_layout_for_snackbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != mainLayout) {
            Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.federal));
            snackbar.show();
        } else {
            showToast(context, message);
        }
    }

    /**
     * Display indefinite material design snackbar with an action button
     */
    public static void showSnackBar(Context context, String snackbarMessage,
                                    String snackBarActionText) {
        if (null == context) {
            try {
                context = MyApplication.getInstance().mContext;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        View mainLayout = ((Activity) context).getWindow().getDecorView().getRootView().findViewById(R.id.dummy_layout_for_snackbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != mainLayout) {
            Snackbar snackbar = Snackbar.make(mainLayout, snackbarMessage,
                Snackbar.LENGTH_INDEFINITE);
            snackbar.setTextColor(context.getResources().getColor(R.color.white));
            // Snackbar shows the action button only when it has a non-null listener; tapping the
            // button dismisses this indefinite snackbar, which otherwise stays until it is
            // dismissed.
            snackbar.setAction(snackBarActionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            View sbView = snackbar.getView();
            final TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.federal));
            snackbar.show();
        } else {
            showToast(context, snackbarMessage);
        }
    }

    /**
     * Returns a Base64 string of a JPEG at quality 60, so any transparency is lost. Base64.DEFAULT
     * inserts line breaks every 76 characters, so the receiving end must accept them.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // compress writes the whole JPEG into the in-memory stream, which needs no closing, before
        // toByteArray returns its bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        byte[] byteArrayImage = bytes.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }
}
