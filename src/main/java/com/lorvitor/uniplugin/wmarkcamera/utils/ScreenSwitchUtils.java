package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held and reports it as 0 (upright), 1 (turned to the left),
 * 2 (upside down) or 3 (turned to the right), each time it changes.
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils instance;
    private OrientationStatusListener listener;
    private OrientationEventListener orientationListener;
    private int status = -1;

    public interface OrientationStatusListener {
        void onStatus(int status);
    }

    public static ScreenSwitchUtils getInstance(Activity activity, OrientationStatusListener listener) {
        if (instance == null) {
            instance = new ScreenSwitchUtils();
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public void start(Activity activity) {
        stop();
        status = -1;
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // 270 degrees (top to the left) is status 1, 180 is 2, 90 is 3
                int next = ((360 - ((degrees + 45) / 90 * 90) % 360) % 360) / 90;
                if (next != status) {
                    status = next;
                    if (listener != null) {
                        listener.onStatus(next);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }
}
