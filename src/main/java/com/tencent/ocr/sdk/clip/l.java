package com.tencent.ocr.sdk.clip;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A bitmap with the rotation it is shown at; b() and a() are the width and height as shown.
 */
public class l {
    public Bitmap a;
    public final int c;

    public l(Bitmap bitmap, int rotation) {
        a = bitmap;
        c = rotation % 360;
    }

    /** Maps bitmap pixels to the rotated image, whose top left corner is at 0,0. */
    public Matrix c() {
        Matrix matrix = new Matrix();
        if (a != null && c != 0) {
            matrix.setRotate(c);
            RectF bounds = new RectF(0, 0, a.getWidth(), a.getHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(-bounds.left, -bounds.top);
        }
        return matrix;
    }

    public int b() {
        if (a == null) return 0;
        return c % 180 == 0 ? a.getWidth() : a.getHeight();
    }

    public int a() {
        if (a == null) return 0;
        return c % 180 == 0 ? a.getHeight() : a.getWidth();
    }
}
