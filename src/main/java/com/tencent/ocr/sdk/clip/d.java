package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Cancel: reports the cancel and closes the clip screen.
 */
public class d implements View.OnClickListener {
    final ClipImageActivity a;

    public d(ClipImageActivity activity) {
        a = activity;
    }

    @Override
    public void onClick(View v) {
        ClipImageActivity.a(a);
        a.finish();
    }
}
