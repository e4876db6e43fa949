package com.tencent.ocr.sdk.clip;

/**
 * Adds the first crop box once the image is shown.
 */
public class g implements Runnable {
    final ClipImageActivity a;

    public g(ClipImageActivity activity) {
        a = activity;
    }

    @Override
    public void run() {
        a.b();
    }
}
