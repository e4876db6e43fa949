package com.tencent.ocr.sdk.clip;

/**
 * Receives the outcome of the clip screen.
 */
public interface a {
    void onCancel();

    void onError(String msg);

    void onSuccess(String base64);

    void showLoading();
}
