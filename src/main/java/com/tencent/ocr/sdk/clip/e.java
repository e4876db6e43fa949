package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Ok: crops the image inside the selected box.
 */
public class e implements View.OnClickListener {
    final ClipImageActivity a;

    public e(ClipImageActivity activity) {
        a = activity;
    }

    @Override
    public void onClick(View v) {
        ClipImageActivity.b(a);
    }
}
