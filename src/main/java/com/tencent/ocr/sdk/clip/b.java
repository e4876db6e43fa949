package com.tencent.ocr.sdk.clip;

/**
 * The image source handed to the clip screen: a content Uri when a is true, JPEG bytes otherwise,
 * and the callback that receives the result.
 */
public class b {
    public boolean a;
    public byte[] b;
    public android.net.Uri c;
    public com.tencent.ocr.sdk.clip.a d;

    public static final class a {
        public static final b a = new b();
    }
}
