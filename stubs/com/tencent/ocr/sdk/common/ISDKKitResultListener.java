// Stand-in for the Tencent OCR SDK's result listener.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

public interface ISDKKitResultListener {
    void onProcessFailed(String code, String msg, OcrProcessResult ocrProcessResult);

    void onProcessSucceed(String response, OcrProcessResult ocrProcessResult);
}
