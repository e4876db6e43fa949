/*
 * Shows an l bitmap scaled to fit inside the view's padding, aspect ratio kept and centred, and
 * draws and drags the i crop boxes in l over it. a() swaps the bitmap and can refit. fit() also
 * runs on every layout and rebuilds base, the image matrix and each box's mapping. A touch down
 * takes the first box that reports a hit and marks only that one as selected; move events move or
 * resize it, and up or cancel lets it go. Touches are refused while n.b_3 is set.
 */
package com.tencent.ocr.sdk.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the image fitted into the view at its rotation, with the crop boxes over it.
 */
public class ClipImageView extends ImageView {
    public ClipImageActivity n;
    public final ArrayList<i> l = new ArrayList<>();
    private c recycler;
    private l shown = new l(null, 0);
    // maps the rotated image to the view
    private final Matrix base = new Matrix();
    private i held;
    private int edges;
    private float lastX, lastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(c recycler) {
        this.recycler = recycler;
    }

    /**
     * The old bitmap goes to the recycler only when it differs from the new one. Rewrapping the
     * same bitmap at another rotation therefore keeps it usable.
     */
    public void a(l bitmap, boolean resetBase) {
        Bitmap old = shown.a;
        shown = bitmap;
        setImageBitmap(bitmap.a);
        if (resetBase) {
            fit();
        }
        if (old != null && old != bitmap.a && recycler != null) {
            recycler.a(old);
        }
    }

    public Matrix getUnrotatedMatrix() {
        return new Matrix(base);
    }

    /**
     * Example: a shown image of 2000x1000 in an unpadded 1000x800 view gets scale min(0.5, 0.8) =
     * 0.5. It is drawn at 1000x500 and shifted down by (800-500)/2 = 150. While the view has no
     * size, base stays identity.
     */
    private void fit() {
        base.reset();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (shown.a != null && w > 0 && h > 0) {
            float scale = Math.min(w / shown.b(), h / shown.a());
            base.postScale(scale, scale);
            base.postTranslate(getPaddingLeft() + (w - shown.b() * scale) / 2,
                    getPaddingTop() + (h - shown.a() * scale) / 2);
        }
        // The bitmap is first turned to its shown orientation, then base is applied. Boxes take
        // base alone, because their coordinates are already in rotated image pixels.
        Matrix matrix = shown.c();
        matrix.postConcat(base);
        setImageMatrix(matrix);
        for (i box : l) {
            box.c.set(base);
            box.b_3 = box.a();
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (i box : l) {
            box.a(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (n != null && n.b_3) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                held = null;
                for (i box : l) {
                    int hit = box.a(event.getX(), event.getY());
                    if (hit != i.NONE) {
                        held = box;
                        edges = hit;
                        box.l = hit == i.MOVE ? i.b.Move : i.b.Grow;
                        break;
                    }
                }
                if (held != null) {
                    for (i box : l) {
                        box.r = box == held;
                    }
                    if (n != null) {
                        n.f = held;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (held != null) {
                    // The step is measured from the previous event, because lastX and lastY are
                    // updated after every event, including the down.
                    held.a(edges, event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (held != null) {
                    held.l = i.b.None;
                }
                held = null;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
