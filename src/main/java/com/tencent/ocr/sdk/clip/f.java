package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Rotate: turns the shown image by 90 degrees clockwise and puts a new crop box on it.
 */
public class f implements View.OnClickListener {
    final ClipImageActivity a;

    public f(ClipImageActivity activity) {
        a = activity;
    }

    @Override
    public void onClick(View v) {
        if (a.d_3 == null || a.d_3.a == null || a.b_3) {
            return;
        }
        a.a_4 = (a.a_4 + 90) % 360;
        a.d_3 = new l(a.d_3.a, a.a_4);
        a.e_3.l.clear();
        a.f = null;
        a.e_3.a(a.d_3, true);
        a.b();
    }
}
