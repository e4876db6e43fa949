/*
 * Draws a yellow square around a touched point and runs the camera's autofocus on that area.
 * setTouchFocusRect places the square, turns focusing on, maps the square to camera area
 * coordinates and starts autofocus with the caller's callback. setFocusing and
 * disDrawTouchFocusRect hide the square again, and setTaking blocks new touches. onDraw strokes
 * the square only while focusing is on and the square is not empty.
 */
package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * Drawn over the preview: the touch-focus square, shown from a touch until the focus ends.
 */
public class OverCameraView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusRect = new Rect();
    private boolean isFocusing;
    private boolean isTaking;

    public OverCameraView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#FFD500"));
    }

    /**
     * Focuses the camera on the area around x, y and draws the square there; ignored while a
     * picture is being taken.
     */
    public void setTouchFocusRect(Camera camera, Camera.AutoFocusCallback callback, float x, float y) {
        if (isTaking) {
            return;
        }
        // The half side is 40 dp; at density 3 (xxhdpi) that is 120 px, giving a 240 px square.
        int half = (int) (40 * getResources().getDisplayMetrics().density);
        focusRect.set((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        isFocusing = true;
        invalidate();
        // camera areas run from -1000 to 1000 across the view, clamped to the edges
        int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
        // Integer maths: on a 1080 px wide view a left edge of 420 gives 840000 / 1080 = 777,
        // minus 1000 = -223. A square lying past the right edge clamps both sides to 1000, which
        // leaves the area empty.
        Rect area = new Rect(clamp(focusRect.left * 2000 / w - 1000), clamp(focusRect.top * 2000 / h - 1000),
                clamp(focusRect.right * 2000 / w - 1000), clamp(focusRect.bottom * 2000 / h - 1000));
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Focus areas are set only when the camera accepts at least one and the area is not
            // empty; the auto focus mode is set in either case.
            if (parameters.getMaxNumFocusAreas() > 0 && !area.isEmpty()) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            // Cancelling first ends any focus still running from an earlier touch before the new
            // one starts.
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public void setFocusing(boolean focusing) {
        isFocusing = focusing;
    }

    public void disDrawTouchFocusRect() {
        focusRect.setEmpty();
        invalidate();
    }

    public void setTaking(boolean taking) {
        isTaking = taking;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFocusing && !focusRect.isEmpty()) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
