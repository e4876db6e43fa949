// Stand-in for the Tencent OCR SDK's detection modes.
package com.tencent.ocr.sdk.common;

public enum OcrModeType {
    OCR_DETECT_AUTO_MANUAL, OCR_DETECT_MANUAL
}
