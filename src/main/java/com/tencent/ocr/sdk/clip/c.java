package com.tencent.ocr.sdk.clip;

import android.graphics.Bitmap;

/**
 * Recycles the bitmap that the clip view lets go of.
 */
public class c {
    final ClipImageActivity a;

    public c(ClipImageActivity activity) {
        a = activity;
    }

    public void a(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
