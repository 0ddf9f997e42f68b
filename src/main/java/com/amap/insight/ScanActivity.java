/*
 * Shows a camera preview with two caption texts and finishes with the first QR code decoded from a
 * preview frame. The camera is held only between onResume and onPause. surfaceCreated starts the
 * preview on it, and onPreviewFrame tries each frame until one decodes and sets the result.
 */
package com.amap.insight;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The scan screen: the camera preview under a ViewfinderTaobaoView with the two info texts. The
 * first QR code decoded from a preview frame is its result ("result" extra, RESULT_OK).
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final String EXTRA_TOP_INFO = "topInfoText";
    public static final String EXTRA_BOTTOM_INFO = "bottomInfoText";
    public static final String EXTRA_RESULT = "result";

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Package-visible, and non-null only from onResume until onPause releases and clears it.
     */
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((TextView) findViewById(R.id.tv_top_info)).setText(getIntent().getStringExtra(EXTRA_TOP_INFO));
        ((TextView) findViewById(R.id.tv_bottom_info)).setText(getIntent().getStringExtra(EXTRA_BOTTOM_INFO));
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening here and releasing in onPause leaves the camera free whenever the screen is not
        // in front.
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        // The callback goes before the release, so no frame reaches this activity after the camera
        // is gone.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Needs onResume to have opened the camera before the surface exists; on IOException
            // the preview just does not start.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("ScanActivity", "no camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** A frame in the camera's preview format (NV21): its luminance plane comes first. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames that arrive after a decode finished the activity are dropped, so the result is
        // set once.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // The crop is the whole frame, unmirrored; only the first width*height bytes are read as
        // luminance, e.g. 307200 of a 640x480 frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        } finally {
            // Clears the reader between frames, whether or not this one decoded.
            reader.reset();
        }
    }
}
