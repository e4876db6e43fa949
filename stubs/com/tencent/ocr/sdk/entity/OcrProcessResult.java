// Stand-in for the Tencent OCR SDK's process result: the request id and the clipped image.
package com.tencent.ocr.sdk.entity;

public class OcrProcessResult {
    private final String requestId;
    private final String imageBase64Str;

    public OcrProcessResult(String requestId, String imageBase64Str) {
        this.requestId = requestId;
        this.imageBase64Str = imageBase64Str;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getImageBase64Str() {
        return imageBase64Str;
    }
}
