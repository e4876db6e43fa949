// Stand-in for the Tencent OCR SDK's holder of the config given to OcrSDKKit.initWithConfig.
package com.tencent.ocr.sdk.common;

public class g {
    public OcrSDKConfig c;

    public static final class a {
        public static final g a = new g();
    }
}
