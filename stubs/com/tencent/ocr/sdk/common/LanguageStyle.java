// Stand-in for the Tencent OCR SDK's UI languages.
package com.tencent.ocr.sdk.common;

public enum LanguageStyle {
    SIMPLIFIED_CHINESE, AUTO, ENGLISH
}
