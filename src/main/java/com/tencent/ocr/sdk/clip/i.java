package com.tencent.ocr.sdk.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop box. a_4 is the box and d the image, both in image pixels as shown (rotated); c maps them
 * to the view, where the box is drawn at b_3. The box is moved from inside and resized by its
 * edges.
 */
public class i {
    public static final int NONE = 1, LEFT = 2, RIGHT = 4, TOP = 8, BOTTOM = 16, MOVE = 32;

    public enum b {None, Move, Grow}

    public final View h;
    public Matrix c;
    public RectF a_4;
    public RectF d;
    public Rect b_3;
    public boolean n;
    public float o;
    public final Paint e = new Paint();
    public final Paint f = new Paint();
    public final Paint g = new Paint();
    public float q;
    public float p;
    public int k = Color.parseColor("#FF33B5E5");
    public b l = b.None;
    public boolean r;

    public i(View view) {
        h = view;
    }

    /** The box in view pixels. */
    public Rect a() {
        RectF r = new RectF(a_4);
        c.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public void a(Canvas canvas) {
        b_3 = a();
        Path outside = new Path();
        outside.addRect(new RectF(0, 0, h.getWidth(), h.getHeight()), Path.Direction.CW);
        outside.addRect(new RectF(b_3), Path.Direction.CCW);
        canvas.drawPath(outside, e);
        f.setStrokeWidth(q);
        f.setColor(r ? k : Color.WHITE);
        canvas.drawRect(b_3, f);
        if (r) {
            canvas.drawCircle(b_3.left, b_3.centerY(), p, g);
            canvas.drawCircle(b_3.right, b_3.centerY(), p, g);
            canvas.drawCircle(b_3.centerX(), b_3.top, p, g);
            canvas.drawCircle(b_3.centerX(), b_3.bottom, p, g);
        }
    }

    /** Which edges (or the inside) a touch at x, y in view pixels takes hold of. */
    public int a(float x, float y) {
        Rect box = a();
        float slop = 3 * p;
        boolean vertical = y >= box.top - slop && y < box.bottom + slop;
        boolean horizontal = x >= box.left - slop && x < box.right + slop;
        int edges = 0;
        if (Math.abs(box.left - x) < slop && vertical) edges |= LEFT;
        if (Math.abs(box.right - x) < slop && vertical) edges |= RIGHT;
        if (Math.abs(box.top - y) < slop && horizontal) edges |= TOP;
        if (Math.abs(box.bottom - y) < slop && horizontal) edges |= BOTTOM;
        if (edges == 0 && box.contains((int) x, (int) y)) edges = MOVE;
        return edges == 0 ? NONE : edges;
    }

    /** Moves or resizes the box by dx, dy view pixels, keeping it inside the image. */
    public void a(int edges, float dx, float dy) {
        Rect box = a();
        dx *= a_4.width() / box.width();
        dy *= a_4.height() / box.height();
        if (edges == MOVE) {
            dx = Math.max(d.left - a_4.left, Math.min(d.right - a_4.right, dx));
            dy = Math.max(d.top - a_4.top, Math.min(d.bottom - a_4.bottom, dy));
            a_4.offset(dx, dy);
        } else if (edges != NONE) {
            float min = 25 * a_4.width() / box.width();
            if ((edges & LEFT) != 0) a_4.left = Math.max(d.left, Math.min(a_4.right - min, a_4.left + dx));
            if ((edges & RIGHT) != 0) a_4.right = Math.min(d.right, Math.max(a_4.left + min, a_4.right + dx));
            if ((edges & TOP) != 0) a_4.top = Math.max(d.top, Math.min(a_4.bottom - min, a_4.top + dy));
            if ((edges & BOTTOM) != 0) a_4.bottom = Math.min(d.bottom, Math.max(a_4.top + min, a_4.bottom + dy));
        }
        b_3 = a();
        h.invalidate();
    }
}
