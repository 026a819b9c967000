/*
 * Lets the user photograph up to twelve slots in three groups (product display, signage, misc) and
 * send them all in one upload. A tap on a slot records its view id and preview in fields, then
 * starts a camera app. onActivityResult reads the returned bitmap and shows it in that preview. It
 * then Base64-encodes the bitmap and stores it in the group's array, at a place kept in
 * imageIndex. The upload button puts the three arrays, the user ids and a stored location into one
 * POST, and a successful reply pops the back stack.
 */
package com.aldazo.siteclues.mtrparts.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.widget.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptureMomentFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Preview of the slot tapped last. onClick sets it and onActivityResult fills it, so a photo
     * appears in whichever slot was tapped most recently before the camera returned.
     */
    private RoundedImageView circleImageView = null;
    /**
     * A capture for a new slot appends an entry to its group; a retaken photo takes the place of
     * the slot's earlier one, found through imageIndex (slot id to place in its group).
     */
    private JSONArray productImages = new JSONArray();
    private JSONArray signageImages = new JSONArray();
    private JSONArray miscImages = new JSONArray();
    /**
     * View id of the slot tapped last. It decides which group the next photo goes to and, through
     * imageIndex, its place in that group.
     */
    private int selectedImageId;
    /**
     * Maps a slot's view id to its place in its group's array. An entry is added on a slot's first
     * photo and kept for retakes; the twelve view ids are distinct, so one map serves all three
     * groups.
     */
    private final SparseIntArray imageIndex = new SparseIntArray();
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only
     * results of this camera request are handled.
     */
    private final int IMAGE_CAPTURE_REQUEST = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_capture_moment, container, false);
        // The upload button and each of the twelve slots route their taps to onClick below.
        view.findViewById(R.id.fab_upload_image).setOnClickListener(this);
        view.findViewById(R.id.iv_product_display1).setOnClickListener(this);
        view.findViewById(R.id.iv_product_display2).setOnClickListener(this);
        view.findViewById(R.id.iv_product_display3).setOnClickListener(this);
        view.findViewById(R.id.iv_product_display4).setOnClickListener(this);

        view.findViewById(R.id.iv_signage1).setOnClickListener(this);
        view.findViewById(R.id.iv_signage2).setOnClickListener(this);
        view.findViewById(R.id.iv_signage3).setOnClickListener(this);
        view.findViewById(R.id.iv_signage4).setOnClickListener(this);

        view.findViewById(R.id.iv_misc1).setOnClickListener(this);
        view.findViewById(R.id.iv_misc2).setOnClickListener(this);
        view.findViewById(R.id.iv_misc3).setOnClickListener(this);
        view.findViewById(R.id.iv_misc4).setOnClickListener(this);
        return view;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return AddMomentsFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.capture_moments);
    }

    /**
     * Starts the camera only when some app can handle the capture intent; if none can, the tap
     * does nothing and the slot keeps its old preview.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, IMAGE_CAPTURE_REQUEST);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_upload_image:
                JSONObject jsonRequest = new JSONObject();
                try {
                    Bundle bundle = getArguments();
                    // With a retailerId argument, the photos are filed for that retailer and the
                    // signed-in user is sent as sales_id. Without it, they are filed for the
                    // signed-in user and sales_id is left out.
                    if (bundle != null && bundle.containsKey("retailerId")) {
                        jsonRequest.put("sales_id", MyApplication.getInstance().user.id);
                        jsonRequest.put("user_id", bundle.getInt("retailerId"));
                    } else {
                        jsonRequest.put("user_id", MyApplication.getInstance().user.id);
                    }
                    // Takes the three groups as they stand at the moment of the tap; slots never
                    // photographed add nothing.
                    jsonRequest.put("data", getUploadedImages());
                    // Latitude and longitude are read from preferences as strings and sent as
                    // empty strings when none were stored.
                    jsonRequest.put("latitude", PrefManager.getInstance(requireActivity()).getString(PrefKey.LATITUED, ""));
                    jsonRequest.put("longitude", PrefManager.getInstance(requireActivity()).getString(PrefKey.LONGITUED, ""));
                    NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/imageupload", jsonRequest,
                            new ImageUploadListener(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showSnackBar(requireActivity(), getString(R.string.internal_error_code1001));
                }
                break;

            case R.id.iv_product_display1:
                selectedImageId = R.id.iv_product_display1;
                // The clicked view is the slot itself, and View.findViewById returns the view when
                // its own id matches, so this picks out the tapped preview.
                circleImageView = view.findViewById(R.id.iv_product_display1);
                captureImage();
                break;

            case R.id.iv_product_display2:
                selectedImageId = R.id.iv_product_display2;
                circleImageView = view.findViewById(R.id.iv_product_display2);
                captureImage();
                break;

            case R.id.iv_product_display3:
                selectedImageId = R.id.iv_product_display3;
                circleImageView = view.findViewById(R.id.iv_product_display3);
                captureImage();
                break;

            case R.id.iv_product_display4:
                selectedImageId = R.id.iv_product_display4;
                circleImageView = view.findViewById(R.id.iv_product_display4);
                captureImage();
                break;

            case R.id.iv_signage1:
                selectedImageId = R.id.iv_signage1;
                circleImageView = view.findViewById(R.id.iv_signage1);
                captureImage();
                break;

            case R.id.iv_signage2:
                selectedImageId = R.id.iv_signage2;
                circleImageView = view.findViewById(R.id.iv_signage2);
                captureImage();
                break;

            case R.id.iv_signage3:
                selectedImageId = R.id.iv_signage3;
                circleImageView = view.findViewById(R.id.iv_signage3);
                captureImage();
                break;

            case R.id.iv_signage4:
                selectedImageId = R.id.iv_signage4;
                circleImageView = view.findViewById(R.id.iv_signage4);
                captureImage();
                break;

            case R.id.iv_misc1:
                selectedImageId = R.id.iv_misc1;
                circleImageView = view.findViewById(R.id.iv_misc1);
                captureImage();
                break;

            case R.id.iv_misc2:
                selectedImageId = R.id.iv_misc2;
                circleImageView = view.findViewById(R.id.iv_misc2);
                captureImage();
                break;

            case R.id.iv_misc3:
                selectedImageId = R.id.iv_misc3;
                circleImageView = view.findViewById(R.id.iv_misc3);
                captureImage();
                break;

            case R.id.iv_misc4:
                selectedImageId = R.id.iv_misc4;
                circleImageView = view.findViewById(R.id.iv_misc4);
                captureImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for other request codes, and captures that did not return RESULT_OK, leave the
        // preview and the stored photos unchanged.
        if (requestCode != IMAGE_CAPTURE_REQUEST) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The camera app returns the picture as a bitmap under the "data" extra of the result
        // intent.
        Bundle extras = data.getExtras();
        Bitmap bitmap = (Bitmap) extras.get("data");

        // Shrink the photo to fit within 800x800, never enlarge it
        float scale = Math.min(((float) 800 / bitmap.getWidth()), ((float) 800 / bitmap.getHeight()));

        // Example: a 1600x1200 photo gives scale min(0.5, 0.667) = 0.5 and keeps the 800x600 copy.
        // A 200x150 photo gives scale 4, so an 800x600 copy is built but the original is used.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);

        if (scale < 1)
            bitmap = resizedBitmap;
        circleImageView.setImageBitmap(bitmap);

        // Every slot in a group shares the same array. The upload therefore keeps the order of
        // each slot's first capture within a group, not slot position. For an unlisted id, the
        // preview is set but nothing is stored.
        switch (selectedImageId) {
            case R.id.iv_product_display1:
                // The slot's group, not its position, picks the array. The bitmap encoded is the
                // one just shown, so the upload matches the preview.
                setProductImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_product_display2:
                setProductImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_product_display3:
                setProductImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_product_display4:
                setProductImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_signage1:
                setSignageImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_signage2:
                setSignageImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_signage3:
                setSignageImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_signage4:
                setSignageImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_misc1:
                setMiscImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_misc2:
                setMiscImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_misc3:
                setMiscImage(Utility.bitmapToBase64(bitmap));
                break;
            case R.id.iv_misc4:
                setMiscImage(Utility.bitmapToBase64(bitmap));
                break;
            default:
        }
    }

    /**
     * Builds the payload as productDisplay, signage and other, each an object holding its group's
     * array of Base64 strings; an empty group goes out as an empty array. A failure part way is
     * swallowed and the partly built object is returned.
     */
    private JSONObject getUploadedImages() {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonProduct = new JSONObject();
            jsonProduct.put("images", productImages);
            json.put("productDisplay", jsonProduct);

            JSONObject jsonSignage = new JSONObject();
            jsonSignage.put("images", signageImages);
            json.put("signage", jsonSignage);

            JSONObject jsonMisc = new JSONObject();
            jsonMisc.put("images", miscImages);
            json.put("other", jsonMisc);

        } catch (Throwable t) {
        }
        return json;
    }

    /**
     * Stores one encoded photo at its slot's place. Any exception is swallowed and that photo is
     * not added.
     */
    private void setProductImage(String productImage) {
        try {
            productImages.put(slot(productImages), productImage);
        } catch (Throwable t) {
        }
    }

    /**
     * Works like setProductImage, for the signage group.
     */
    private void setSignageImage(String signageImage) {
        try {
            signageImages.put(slot(signageImages), signageImage);
        } catch (Throwable t) {
        }
    }

    /**
     * Works like setProductImage, for the misc group, which the payload sends under "other".
     */
    private void setMiscImage(String miscImage) {
        try {
            miscImages.put(slot(miscImages), miscImage);
        } catch (Throwable t) {
        }
    }

    /**
     * The place of the tapped slot's photo in its group: the end of the group for a slot's first
     * photo, and the place of its earlier photo for a retake.
     */
    private int slot(JSONArray group) {
        // Example: with signage empty, tapping signage2 stores 0 and then signage4 stores 1; a
        // retake of signage2 returns 0 again and overwrites that entry. A new slot's place equals
        // the group's current length, so put appends without leaving gaps.
        if (imageIndex.indexOfKey(selectedImageId) < 0) {
            imageIndex.put(selectedImageId, group.length());
        }
        return imageIndex.get(selectedImageId);
    }

    /**
     * Handles the upload reply. The timeout, no-data and success callbacks return early once the
     * fragment is detached, because requireActivity would throw then.
     */
    class ImageUploadListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            // The session dialog is built on the activity held by the application, not this
            // fragment's, and shown only when it is not already showing.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String errorMessage) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), errorMessage);
        }

        @Override
        public void onNoData(String errorMessage) {
            if (!isAdded()) return;
            Utility.showSnackBar(requireActivity(), errorMessage);
        }

        @Override
        public void onSuccess(String dataObject) {
            if (!isAdded()) return;
            // Shows the message parsed from the server's reply, then pops the back stack to leave
            // the capture screen.
            Utility.showSnackBar(requireActivity(), JSONParser.getMessage(dataObject));
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
