// Stand-in for the Tencent OCR SDK (a camera screen and a cloud recognition service, not rebuilt
// here). startProcessOcr takes the image that the system property "ocr.image" names in place of
// the camera, lets the user clip it on the plug-in's ClipImageActivity, and answers with the
// clipped image; the recognition data is only the card type and the clipped size.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.a;
import com.tencent.ocr.sdk.clip.b;
import com.tencent.ocr.sdk.entity.OcrProcessResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        g.a.a.c = config;
    }

    public void release() {
        g.a.a.c = null;
        ((b.a) null).a.d = null;
    }

    public void startProcessOcr(Activity activity, OcrType ocrType, CustomConfigUi configUi, ISDKKitResultListener listener) {
        String requestId = UUID.randomUUID().toString();
        if (g.a.a.c == null) {
            listener.onProcessFailed("OCR_NOT_INIT", "initWithConfig was not called", new OcrProcessResult(requestId, null));
            return;
        }
        byte[] image;
        try {
            image = Files.readAllBytes(Paths.get(System.getProperty("ocr.image", "")));
        } catch (Exception e) {
            listener.onProcessFailed("OCR_NO_IMAGE", "no image: " + e, new OcrProcessResult(requestId, null));
            return;
        }
        b source = ((b.a) null).a;
        source.a = false;
        source.b = image;
        source.c = null;
        source.d = new a() {
            @Override
            public void onCancel() {
                listener.onProcessFailed("OCR_CANCEL", "user cancelled", new OcrProcessResult(requestId, null));
            }

            @Override
            public void onError(String msg) {
                listener.onProcessFailed("OCR_ERROR", msg, new OcrProcessResult(requestId, null));
            }

            @Override
            public void onSuccess(String base64) {
                byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
                JSONObject data = new JSONObject();
                data.put("ocrType", ocrType.name());
                data.put("width", bounds.outWidth);
                data.put("height", bounds.outHeight);
                listener.onProcessSucceed(data.toJSONString(), new OcrProcessResult(requestId, base64));
            }

            @Override
            public void showLoading() {
            }
        };
        activity.startActivity(new Intent(activity, ClipImageActivity.class));
    }
}
