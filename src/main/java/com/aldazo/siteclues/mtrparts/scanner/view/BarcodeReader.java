/*
 * Runs the camera preview through a Play services barcode detector and passes each frame's
 * barcodes to a listener. onCreateView builds the detector and, when it is operational, a
 * CameraSource that feeds it. The camera starts only once the fragment is resumed with the camera
 * permission granted and the preview surface exists, whichever of onResume and surfaceCreated
 * comes second. onPause and surfaceDestroyed stop the camera, and onDestroy releases camera and
 * detector. The paused flag only silences the listener; frames are still processed.
 */
package com.aldazo.siteclues.mtrparts.scanner.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aldazo.siteclues.mtrparts.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows the camera preview and runs its frames through the Play services barcode detector. Each
 * detection reaches the listener, unless scanning is paused.
 */
public class BarcodeReader extends Fragment implements Detector.Processor<Barcode>, SurfaceHolder.Callback {

    /**
     * Implemented by the host. onScanned and onScannedMultiple are called from receiveDetections,
     * so a host that touches views from them must move to the UI thread.
     */
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener = null;
    private BarcodeDetector detector = null;
    /**
     * Null when the detector was not operational or failed to build; startCamera then does
     * nothing.
     */
    private CameraSource cameraSource = null;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder = null;
    // Detections arrive on the detector's thread
    private volatile boolean paused = false;

    public void setListener(BarcodeReaderListener listener) {
        this.listener = listener;
    }

    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        paused = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_barcode_reader, container, false);
        SurfaceView preview = view.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        try {
            // Any Throwable while building is logged and leaves cameraSource null, so the view
            // still shows, without a camera.
            detector = new BarcodeDetector.Builder(requireContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
            detector.setProcessor(this);
            // A detector that is not operational gets no camera, so scanning stays off until the
            // view is created again.
            if (detector.isOperational()) {
                cameraSource = new CameraSource.Builder(requireContext(), detector)
                        .setAutoFocusEnabled(true)
                        .setRequestedPreviewSize(1600, 1024)
                        .build();
            } else {
                Timber.w("barcode detector is not operational");
            }
        } catch (Throwable e) {
            Timber.e(e, "barcode detector not available");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission the listener is told and the camera is not started.
        // surfaceCreated makes the same check, so it cannot start the camera either.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onCameraPermissionDenied();
            }
            return;
        }
        startCamera();
    }

    /**
     * Public, as the host stops the camera itself before it leaves. Safe to call more than once.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }

    private void startCamera() {
        // Needs both the camera source and the surface. Either onResume or surfaceCreated may run
        // first, and the one that runs second does the start.
        if (cameraSource == null || surfaceHolder == null) {
            return;
        }
        try {
            cameraSource.start(surfaceHolder);
        } catch (Throwable e) {
            Timber.e(e, "camera did not start");
            if (listener != null) {
                listener.onScanError(e.getMessage());
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        // isResumed covers a surface that appears before onResume, which then starts the camera
        // itself.
        if (isResumed() && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so that a later onResume cannot start the camera on a surface that is gone.
        surfaceHolder = null;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * The detector's callback with the barcodes of one frame.
     */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Frames with no barcode are dropped, so the listener hears only of frames holding at
        // least one.
        if (paused || listener == null || barcodes.size() == 0) {
            return;
        }
        // One barcode goes to onScanned. Two or more are copied in SparseArray order into a list
        // for onScannedMultiple; for example, a frame with 3 barcodes gives a list of 3.
        if (barcodes.size() == 1) {
            listener.onScanned(barcodes.valueAt(0));
        } else {
            List<Barcode> list = new ArrayList<>();
            for (int i = 0; i < barcodes.size(); i++) {
                list.add(barcodes.valueAt(i));
            }
            listener.onScannedMultiple(list);
        }
    }

    /**
     * Required by Detector.Processor; the detector and camera are released in onDestroy instead.
     */
    @Override
    public void release() {
    }
}
