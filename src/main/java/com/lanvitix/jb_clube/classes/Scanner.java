/*
 * Coordinates camera, surface and decoder through four flags: the camera being open, surfaceReady
 * from the surface callbacks, scanning from startScan and stop, and previewing for a running
 * preview. startPreview needs the first three, so whichever of startScan and surfaceCreated comes
 * last starts the preview. Frames are requested with one-shot callbacks, re-armed only after a
 * decoded frame yields null.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads ticket QR codes with the camera: the preview is shown in the given frame, preview frames
 * are decoded one at a time off the main thread, and the texts of the codes found in a frame go to
 * the listener on the main thread. Scanning then pauses until startScan is called again.
 */
public class Scanner implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ScannerInterface {
        void onResult(String[] codes);
    }

    /**
     * Static and single-threaded, so decodes from every Scanner instance run one after another on
     * one background thread.
     */
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();

    private final Activity activity;
    private final FrameLayout frame;
    private final ScannerInterface listener;
    private SurfaceView surfaceView;
    private boolean surfaceReady;
    private boolean previewing;
    private Camera camera;
    /**
     * Captured when the camera opens; decode trusts these dimensions for every frame.
     */
    private Camera.Size previewSize;
    private boolean scanning;

    public Scanner(Activity activity, FrameLayout frame, ScannerInterface listener) {
        this.activity = activity;
        this.frame = frame;
        this.listener = listener;
    }

    /** Opens the back camera and puts its preview surface in the frame. */
    public void init() {
        // Camera and surface are each created only when missing, so repeated calls reuse them.
        // After stop, a call reopens the camera but keeps the existing surface.
        if (camera == null) {
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // Orientation is the sensor angle minus the screen rotation, wrapped into 0 to 359.
            // For example, sensor 90 with ROTATION_0 gives 90, and sensor 90 with ROTATION_90
            // gives (90 - 90 + 360) % 360 = 0.
            int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            Camera.Parameters params = camera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the default mode
            // stays, and autoFocus can be triggered by hand.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            previewSize = camera.getParameters().getPreviewSize();
        }
        if (surfaceView == null) {
            surfaceView = new SurfaceView(activity);
            surfaceView.getHolder().addCallback(this);
            // Other views are removed so the preview fills the frame; readiness is reported later
            // through surfaceCreated.
            frame.removeAllViews();
            frame.addView(surfaceView);
        }
    }

    public void startScan() {
        // Reopens the camera if stop released it. If the surface is not created yet, the preview
        // waits for surfaceCreated.
        if (camera == null) init();
        scanning = true;
        startPreview();
    }

    /** Stops scanning and releases the camera; startScan or init opens it again. */
    public void stop() {
        // Clearing scanning and camera makes a decode still running on the executor drop its
        // result once it reaches the main thread.
        scanning = false;
        previewing = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void autoFocus() {
        // Needs an open camera; after stop the field is null.
        camera.autoFocus(null);
    }

    private void startPreview() {
        // If a condition is missing, the call that supplies it later, surfaceCreated or startScan,
        // calls this again.
        if (camera == null || !surfaceReady || !scanning) return;
        // The preview is attached and started once. Later calls only re-arm the one-shot callback,
        // which delivers a single frame to onPreviewFrame.
        if (!previewing) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            camera.startPreview();
            previewing = true;
        }
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!scanning) return;
        // The frame bytes go to the executor as they are. No new frame arrives until the
        // main-thread step below re-arms the callback.
        final int width = previewSize.width, height = previewSize.height;
        decoder.execute(() -> {
            final String[] codes = decode(data, width, height);
            activity.runOnUiThread(() -> {
                // Checked again on the main thread because stop may have run while decoding, in
                // which case the result is dropped.
                if (!scanning || camera == null) return;
                // If no code is found, another frame is requested. Otherwise scanning is cleared
                // before the listener runs, so reading again needs startScan.
                if (codes == null) {
                    camera.setOneShotPreviewCallback(this);
                    return;
                }
                scanning = false;
                listener.onResult(codes);
            });
        });
    }

    /** Texts of the QR codes in a preview frame (NV21/YUV, luminance first), or null if none. */
    public static String[] decode(byte[] yuv, int width, int height) {
        // Only the luminance plane is read: the source covers width by height from offset 0
        // without mirroring, so the first width*height bytes must be the Y values.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)));
        try {
            // A NotFoundException from detection is turned into null.
            Result[] results = new QRCodeMultiReader().decodeMultiple(bitmap);
            String[] codes = new String[results.length];
            for (int i = 0; i < results.length; i++) codes[i] = results[i].getText();
            return codes;
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Readiness can arrive before or after startScan; either way, startPreview runs once both
        // are in place.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // previewing is cleared so the next startPreview attaches the new surface before starting.
        // The camera itself stays open.
        surfaceReady = false;
        previewing = false;
        if (camera != null) camera.stopPreview();
    }
}
