// Stand-in for the Tencent OCR SDK's compress levels.
package com.tencent.ocr.sdk.common;

public class c {
    public static final int MINIMUM_LEVEL = 1;
}
