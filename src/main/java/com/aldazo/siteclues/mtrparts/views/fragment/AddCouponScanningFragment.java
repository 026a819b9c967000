/*
 * Lets a signed-in user add coupons by scanning barcodes. An embedded BarcodeReader child fragment
 * reports each code to onScanned, which pauses the reader, checks the code's length and passes
 * accepted codes to addCoupon for a POST carrying supplier and retailer ids. The network callbacks
 * report the outcome either in an indefinite snackbar or in a confirmation dialog. Scanning
 * restarts from the snackbar action, the dialog's scan-more button, or onCreateView when the
 * screen is rebuilt. The manual-entry menu item and the dialog's cancel button both pause and
 * destroy the reader before leaving, and a retailerId argument, when present, is carried into both
 * the request and the manual-entry screen.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.CouponConfirmation;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.scanner.view.BarcodeReader;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Coupon scanner screen. Each scan pauses the embedded reader and posts the code. Scanning resumes
 * when the user taps an action on the resulting snackbar or dialog, or comes back from manual
 * entry.
 */
public class AddCouponScanningFragment extends AbstractFragment implements BarcodeReader.BarcodeReaderListener {
    /**
     * Child fragment looked up in onCreateView; the snackbar actions, dialog buttons and menu item
     * pause or resume scanning through it, so it must be set before any scan or network result
     * arrives.
     */
    private BarcodeReader barcodeReader;
    /**
     * Latest confirmation dialog, kept so a later successful result rewrites its message instead
     * of opening a second dialog while it is still on screen.
     */
    private Dialog mDialog = null;

    public AddCouponScanningFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_coupon_scanning, container, false);
        // The reader is declared in the inflated layout, so it is looked up in the child fragment
        // manager; if no fragment has that id, the getClass call below throws.
        barcodeReader = (BarcodeReader) getChildFragmentManager().findFragmentById(R.id.barcode_fragment);
        Timber.d("barcodeReader: %s", barcodeReader.getClass().getSimpleName());
        // Registering this fragment routes scans, scan errors and camera permission denial to the
        // callbacks below.
        barcodeReader.setListener(this);
        // Back from manual entry, which paused the reader, scanning goes on
        barcodeReader.resumeScanning();

        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.add_coupon);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items inflated by the hosting activity or an earlier screen, so
        // only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_add_coupon, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_coupon_manually:
                // The arguments are forwarded only when they carry retailerId, so manual entry
                // sees the same retailer; otherwise it gets no arguments at all.
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("retailerId")) {
                    setFragment(AddCouponManually.class, true, false, bundle);
                } else {
                    setFragment(AddCouponManually.class, true, false, null);
                }
                // The camera is stopped and the reader torn down before leaving; onCreateView
                // calls resumeScanning again when this view is recreated on return.
                barcodeReader.pauseScanning();
                barcodeReader.onPause();
                barcodeReader.onDestroy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the JSON body and hands it to NetworkTransaction while holding this fragment's
     * monitor. With a retailerId argument of 42 and user id 7 the body is supplier_id 7,
     * retailer_id 42 and coupons set to the scanned string; without the argument both ids are 7.
     */
    private synchronized void addCoupon(String code) {
        JSONObject jsonObject = new JSONObject();
        // Any exception while building or sending is caught below without a message, so nothing is
        // shown and the reader stays paused.
        try {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("retailerId")) {
                jsonObject.put("supplier_id", MyApplication.getInstance().user.id);
                jsonObject.put("retailer_id", bundle.getInt("retailerId"));
            } else {
                jsonObject.put("supplier_id", MyApplication.getInstance().user.id);
                jsonObject.put("retailer_id", MyApplication.getInstance().user.id);
            }

            jsonObject.put("coupons", code);
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/addcoupons", jsonObject, new NetworkTransactionListener<String>() {

                @Override
                public void onAuthError(String result) {
                    // Uses the application's activity, so it runs even after this fragment is
                    // detached; show is skipped when the dialog is already up, so repeated auth
                    // errors give one dialog.
                    SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, result);
                    if (!SessionExpiredDialog.isShowing()) {
                        SessionExpiredDialog.show();
                    }
                }

                @Override
                public void onTimeOut(String result) {
                    // requireActivity throws once the fragment is detached, so late responses are
                    // dropped here and the reader stays paused.
                    if (!isAdded()) return;
                    showSnackBar(requireActivity(), result, getString(R.string.scan_more));
                }

                @Override
                public void onNoData(String result) {
                    if (!isAdded()) return;
                    showSnackBar(requireActivity(), result, getString(R.string.scan_more));
                }

                @Override
                public void onSuccess(String result) {
                    if (!isAdded()) return;
                    // Only the first confirmation's message is shown; with an empty list the
                    // server's general message goes to the snackbar instead.
                    List<CouponConfirmation> couponConfirmationList = JSONParser.getCouponConfirmation(result);

                    if (couponConfirmationList.size() > 0) {
                        String coupon_message = couponConfirmationList.get(0).couponMessage;
                        // If the dialog from an earlier scan is still open, its text is replaced
                        // so dialogs don't stack.
                        if (mDialog != null && mDialog.isShowing()) {
                            ((TextView) mDialog.findViewById(R.id.tv_message)).setText(coupon_message);
                        } else {
                            showCouponMessageDialog(coupon_message);
                        }
                    } else {
                        showSnackBar(requireActivity(), JSONParser.getMessage(result), getString(R.string.scan_more));
                    }
                }
            }, true);
        } catch (Throwable th) {

        }
    }

    /**
     * Shows msg with one action button that resumes scanning. A null context falls back to the
     * application's stored context, and if reading that throws nothing is shown. The snackbar is
     * attached to dummy_layout_for_snackbar in the application's current activity rather than to
     * this fragment's view.
     */
    public final void showSnackBar(Context context, String msg, String action) {
        if (context == null) {
            try {
                context = MyApplication.getInstance().mContext;
            } catch (Throwable th) {
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LENGTH_INDEFINITE keeps the message up until its action is tapped or it is otherwise
            // dismissed, so scanning stays paused until the user responds.
            Snackbar snackbar = Snackbar.make(MyApplication.getInstance().mActivity.getWindow().getDecorView().getRootView().findViewById(R.id.dummy_layout_for_snackbar), msg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setTextColor(context.getResources().getColor(R.color.white));
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    barcodeReader.resumeScanning();
                }
            });
            View sbView = snackbar.getView();
            TextView tv = sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.federal));
            snackbar.show();
        } else {
            // Below API 21 the helper shows the message with no action, so the reader is not
            // resumed from here.
            Utility.showSnackBar(context, msg);
        }
    }

    @Override
    public void onScanned(final Barcode barcode) {

        // The work is posted to the UI thread because it touches views, and the reader is paused
        // first so no further codes arrive while this one is handled.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                barcodeReader.pauseScanning();
                String code = barcode.displayValue;
                Timber.d("onScanned: %s", code);

                // Accepted lengths are 7 after trimming, or 8 or 18 as delivered: "1234567" and "
                // 1234567" both pass this first test, "12345678" passes the second, and a
                // 9-character code falls through to the invalid-coupon snackbar. Accepted codes
                // are sent trimmed.
                if (code.trim().length() == 7) {
                    addCoupon(code.trim());
                } else if (code.length() == 8) {
                    addCoupon(code.trim());
                } else if(code.length() == 18) {
                    addCoupon(code.trim());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Same indefinite snackbar as showSnackBar, but with the invalid-coupon
                        // text and an OK action that resumes scanning.
                        final Snackbar snackbar = Snackbar.make(MyApplication.getInstance().mActivity.getWindow().getDecorView().getRootView().findViewById(R.id.dummy_layout_for_snackbar), getString(R.string.scan_valid_coupon), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setTextColor(requireActivity().getResources().getColor(R.color.white));
                        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                barcodeReader.resumeScanning();
                            }
                        });
                        View sbView = snackbar.getView();
                        TextView tv = sbView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        sbView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.federal));
                        snackbar.show();
                    } else {
                        Utility.showSnackBar(requireActivity(), getString(R.string.scan_valid_coupon));
                    }
                }
            }
        });
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        // Multiple and bitmap results are only logged; they neither pause the reader nor post
        // anything.
        Timber.d("onScannedMultiple %s", barcodes.size());
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
        Timber.d("onBitmapScanned %s", sparseArray.size());
    }

    @Override
    public void onScanError(String errorMessage) {
        // The error is shown without changing whether the reader is paused.
        Timber.w(errorMessage);
        Utility.showSnackBar(requireActivity(), errorMessage);
    }

    @Override
    public void onCameraPermissionDenied() {
        // Only a message is shown; no permission request is made from here.
        Utility.showSnackBar(requireActivity(), getString(R.string.permission_camera));
    }

    /**
     * Builds the confirmation dialog and keeps it in mDialog so onSuccess can update it. Scan-more
     * dismisses it and resumes the reader, while cancel dismisses it, tears the reader down and
     * pops the back stack to leave the screen. If building the dialog throws, the message is shown
     * as a plain snackbar on the application's activity and the reader stays paused.
     */
    private void showCouponMessageDialog(String messageStr) {
        try {
            mDialog = new Dialog(requireActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_scan_coupon_confirmation);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Cancelable, so the back key closes it without either button and the reader stays
            // paused.
            mDialog.setCancelable(true);

            TextView tv_message = mDialog.findViewById(R.id.tv_message);
            tv_message.setText(messageStr);

            TextView tvOk = mDialog.findViewById(R.id.tv_scan_more);
            final TextView tv_cancel = mDialog.findViewById(R.id.tv_cancel);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mDialog.dismiss();

                    barcodeReader.pauseScanning();
                    barcodeReader.onPause();
                    barcodeReader.onDestroy();

                    // requireActivity never returns null but throws when detached, so isAdded is
                    // the check that decides whether the pop runs.
                    if (isAdded() && requireActivity() != null) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    barcodeReader.resumeScanning();
                }
            });
            mDialog.show();
        } catch (Throwable e) {
            Utility.showSnackBar(MyApplication.getInstance().mActivity, messageStr);
        }
    }
}
