// Stand-in for the Tencent OCR SDK's debug-log switch, read by the clip screen (off by default).
package com.tencent.ocr.sdk.utils;

public class d {
    public boolean a;

    public static final class a {
        public static final d a = new d();
    }
}
