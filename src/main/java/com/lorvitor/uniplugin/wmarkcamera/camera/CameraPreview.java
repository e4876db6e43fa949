/*
 * Draws a Camera's preview on a SurfaceView. When the surface is created it binds the camera to
 * it, turns the display 90 degrees, chooses continuous picture focus where the camera supports it,
 * and starts the preview. When the surface is destroyed it stops the preview. isPreviewActive
 * becomes true only after startPreview returns, so surfaceDestroyed stops only a preview that
 * really began.
 */
package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview, upright in portrait, while its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * This class never opens or releases the camera; it only starts and stops its preview.
     */
    private final Camera camera;
    public boolean isPreviewActive;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // The focus mode is changed only when supported, because setParameters throws on a
            // value the camera rejects.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            isPreviewActive = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isPreviewActive) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            isPreviewActive = false;
        }
    }
}
