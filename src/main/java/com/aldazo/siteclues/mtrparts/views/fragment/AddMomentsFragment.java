/*
 * Entry screen for adding moments: three cards each open the capture screen, a list of earlier
 * uploads is fetched and shown in a horizontal row, and the device's last location is saved in
 * preferences. onCreateView wires the cards, creates the location client, asks for both location
 * permissions and posts the album request, whose AlbumListener stores the parsed list and calls
 * showAlbums. The location is read at once when the permissions are already held, or after they
 * are granted, when EasyPermissions reruns requestPermission through onRequestPermissionsResult. A
 * retailerId argument selects whose albums are listed and is forwarded to the capture screen.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.PreviousUploadAdapter;
import com.aldazo.siteclues.mtrparts.model.PreviousUploads;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.widget.CustomDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddMomentsFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Root view kept so showAlbums, which runs later from the network callback, can find the
     * upload card and list.
     */
    private View view = null;
    /**
     * Starts empty and is replaced by the parsed list on success; a null or empty list hides the
     * upload card.
     */
    private List<PreviousUploads> previousUploadsList = new ArrayList<>();

    /**
     * Created in onCreateView before requestPermission, because getLastLocation uses it as soon as
     * the permissions are held.
     */
    private FusedLocationProviderClient fusedLocationClient;

    public AddMomentsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_add_moments, container, false);

        CardView container_product_display = view.findViewById(R.id.container_product_display);
        CardView container_signage = view.findViewById(R.id.container_signage);
        CardView container_misc = view.findViewById(R.id.container_misc);

        container_product_display.setOnClickListener(this);
        container_signage.setOnClickListener(this);
        container_misc.setOnClickListener(this);

        JSONObject jsonObject = new JSONObject();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        requestPermission();
        Bundle bundle = getArguments();

        try {
            // The album owner is the retailerId argument when present, otherwise the signed-in
            // user: with retailerId 42 the body is user_id 42.
            if (bundle != null && bundle.containsKey("retailerId")) {
                jsonObject.put("user_id", bundle.getInt("retailerId"));
            } else {
                jsonObject.put("user_id", MyApplication.getInstance().user.id);
            }
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/listofalbum", jsonObject, new AlbumListener(), true);
        } catch (Throwable th) {
            // A failure while building or sending the request shows a generic internal-error
            // message instead of the album list.
            Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
        }

        return view;
    }

    /**
     * Inner class so its callbacks can check isAdded and reach requireActivity; the timeout,
     * no-data and success callbacks return early once the fragment is detached, because
     * requireActivity would throw.
     */
    class AlbumListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String result) {
            // Uses the application's activity, so it runs even after detach; show is skipped if
            // the session dialog is already up.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, result);
            if (!SessionExpiredDialog.isShowing())
                SessionExpiredDialog.show();
        }

        @Override
        public void onTimeOut(String result) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), result);
        }

        @Override
        public void onNoData(String result) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), result);
        }

        @Override
        public void onSuccess(String result) {
            if (!isAdded()) return;
            previousUploadsList = JSONParser.getPreviousUploadList(result);
            showAlbums();
        }
    }

    /**
     * Each call builds a new adapter from previousUploadsList and lays the items out horizontally
     * with a grey divider between them.
     */
    private void showAlbums() {
        CardView cv_previous_upload_container = view.findViewById(R.id.cv_previous_upload_container);
        if (previousUploadsList != null && !previousUploadsList.isEmpty()) {
            cv_previous_upload_container.setVisibility(View.VISIBLE);
            PreviousUploadAdapter adapter = new PreviousUploadAdapter(requireActivity(), previousUploadsList);
            RecyclerView rv_previous_upload = view.findViewById(R.id.rv_previous_upload);

            rv_previous_upload.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rv_previous_upload.setAdapter(adapter);
            rv_previous_upload.addItemDecoration(new CustomDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider_grey), requireActivity(), false));

        } else {
            cv_previous_upload_container.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached last location and saves latitude and longitude as strings under the
     * LATITUED and LONGITUED keys. The listener is tied to the activity, so it is removed when the
     * activity stops. A null location, which occurs when no fix is cached, stores nothing and
     * leaves earlier values in place.
     */
    private void getLastLocation() {
        // Get last known recent location
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Last location can be null
                        if (location != null) {
                            try {
                                String latitude = String.valueOf(location.getLatitude());
                                String longitude = String.valueOf(location.getLongitude());

                                PrefManager.getInstance(getActivity());
                                PrefManager.putString(PrefKey.LATITUED, latitude);
                                PrefManager.putString(PrefKey.LONGITUED, longitude);
                            } catch (Throwable th) {
                            }
                        }
                    }
                });
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.add_moments);
    }

    @Override
    public void onClick(View view) {
        // All three cards lead to the same capture screen; which card was tapped is not passed on.
        switch (view.getId()) {
            case R.id.container_product_display: {
                openCaptureScreen();
                break;
            }
            case R.id.container_signage: {
                openCaptureScreen();
                break;
            }
            case R.id.container_misc: {
                openCaptureScreen();
                break;
            }
        }
    }

    private void openCaptureScreen() {
        Timber.d("openCaptureScreen");
        // The arguments go to the capture screen only when they carry retailerId, so that screen
        // sees the same retailer id.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("retailerId")) {
            setFragment(CaptureMomentFragment.class, true, false, bundle);
        } else {
            setFragment(CaptureMomentFragment.class, true, false, null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it call the @AfterPermissionGranted method again once
        // the location permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs from onCreateView and again through EasyPermissions after a grant. Both permissions
     * must be held before getLastLocation runs; otherwise they are requested with the rationale
     * text under RC_LOCATION.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void requestPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Already have permission, do the thing
            getLastLocation();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.location_rationale),
                    RC_LOCATION, perms);
        }

    }

    private final int RC_LOCATION = 3000;

    /**
     * Open App Settings Click Listener
     */
    class OpenAppSettingsListener implements View.OnClickListener {

        /**
         * Opens the system app-details settings page for the package named in the URI, where
         * permissions can be granted by hand; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
         */
        @Override
        public final void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", "com.aldazo.siteclues.mtrparts", null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
