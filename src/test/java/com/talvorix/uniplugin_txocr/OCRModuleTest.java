/*
 * Robolectric tests drive OCRModule and record every reply as a JSONObject by writing it out and
 * parsing it back, so replies of any type can be read by key. startOcr writes a JPEG into the
 * cache, sets the ocr.image property to its path, grants permissions and calls ocr. It then builds
 * ClipImageActivity from the started intent and waits until clip.f is set. Tests then press the
 * clip buttons and check the reply, or check base64 conversion, compression, input validation,
 * timeout mapping and the release of g.a.a.c.
 */
package com.talvorix.uniplugin_txocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.g;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class OCRModuleTest {
    Activity host;
    OCRModule module;
    final List<JSONObject> replies = new ArrayList<>();
    final UniJSCallback callback = new UniJSCallback() {
        // Serialising and reparsing turns a bean reply into plain fields as well; CompressResult's
        // getters come out as base64, originalSize and compressedSize.
        public void invoke(Object data) { replies.add(JSONObject.parseObject(JSONObject.toJSONString(data))); }
        public void invokeAndKeepAlive(Object data) { invoke(data); }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new OCRModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(host);
    }

    void grant() {
        // Granting at application level lets ocr go on without a dialog; tests that skip this
        // answer through answerPermissions instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A JPEG, its left half red and its right half blue, or noise that compresses badly. */
    static byte[] jpeg(int w, int h, boolean noise) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A fixed seed of 1 makes the noise the same on every run.
        Random random = new Random(1);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = noise ? 0xFF000000 | random.nextInt() : i % w < w / 2 ? Color.RED : Color.BLUE;
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static JSONObject options(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        return json;
    }

    ClipImageActivity startOcr(byte[] image, JSONObject options) throws Exception {
        File file = new File(host.getCacheDir(), "card.jpg");
        Files.write(file.toPath(), image);
        System.setProperty("ocr.image", file.getPath());
        grant();
        module.ocr(options, callback);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), started.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
        // The clip screen is built before the image has loaded, so the test polls until clip.f is
        // set.
        waitFor(() -> clip.f != null);
        return clip;
    }

    @Test
    public void base64ToFileWritesTheImage() throws Exception {
        byte[] image = jpeg(20, 10, false);
        // The data-URL prefix and the line-wrapped DEFAULT encoding are both accepted. Success
        // here is code 1, and the file holds exactly the original bytes.
        module.base64ToFile(options("base64", "data:image/jpeg;base64," + Base64.encodeToString(image, Base64.DEFAULT)), callback);
        assertEquals(1, replies.get(0).getIntValue("code"));
        assertArrayEquals(image, Files.readAllBytes(new File(replies.get(0).getString("result")).toPath()));
        module.base64ToFile(options("base64", ""), callback);
        module.base64ToFile(null, callback);
        // An empty base64 string and null options each fail with -1.
        assertEquals(-1, replies.get(1).getIntValue("code"));
        assertEquals(-1, replies.get(2).getIntValue("code"));
    }

    @Test
    public void compressBase64ImageKeepsUnderTheLimit() {
        // A 400x400 noise JPEG at quality 100 exceeds 150 KB. With compressSize 40 the result must
        // be at most 40 KB.
        String big = Base64.encodeToString(jpeg(400, 400, true), Base64.NO_WRAP);
        module.compressBase64Image(options("base64", big, "compressSize", 40), callback);
        JSONObject result = replies.get(0).getJSONObject("result");
        assertEquals(1, replies.get(0).getIntValue("code"));
        assertTrue(result.getIntValue("originalSize") > 150);
        assertTrue(result.getIntValue("compressedSize") <= 40);
        byte[] out = Base64.decode(result.getString("base64"), Base64.DEFAULT);
        // compressedSize is the decoded byte count divided by 1024, floored. 41,000 bytes gives
        // 40.
        assertEquals(out.length / 1024, result.getIntValue("compressedSize"));
        assertNotNull(BitmapFactory.decodeByteArray(out, 0, out.length));
        module.compressBase64Image(options("base64", big), callback);
        // Without compressSize the result lands above 40 KB and at most 150 KB.
        assertTrue(replies.get(1).getJSONObject("result").getIntValue("compressedSize") <= 150);
        assertTrue(replies.get(1).getJSONObject("result").getIntValue("compressedSize") > 40);
        module.compressBase64Image(options("compressSize", 40), callback);
        // Leaving out base64 fails with -1.
        assertEquals(-1, replies.get(2).getIntValue("code"));
    }

    @Test
    public void ocrClipsTheCardAndAnswersWithIt() throws Exception {
        // The box covers 85 % of the image, so a 400x250 card yields 340x212: 0.85 x 250 = 212.5,
        // floored. bankCard is reported as BankCardOCR.
        ClipImageActivity clip = startOcr(jpeg(400, 250, false),
                options("secretId", "id", "secretKey", "key", "ocrType", "bankCard", "themeColor", "#336699"));
        clip.findViewById(R.id.txy_clip_ok).performClick();
        assertTrue(clip.isFinishing());
        waitFor(() -> !replies.isEmpty());
        JSONObject reply = replies.get(0);
        assertEquals(1, reply.getIntValue("code"));
        JSONObject data = JSONObject.parseObject(reply.getString("data"));
        assertEquals("BankCardOCR", data.getString("ocrType"));
        assertEquals(340, data.getIntValue("width"));
        assertEquals(212, data.getIntValue("height"));
        byte[] image = Base64.decode(reply.getString("base64Image"), Base64.DEFAULT);
        assertEquals(340, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertNotNull(reply.getString("ocrRequestId"));
    }

    @Test
    public void clipCancelReportsFailure() throws Exception {
        ClipImageActivity clip = startOcr(jpeg(40, 30, false), options("secretId", "id", "secretKey", "key"));
        clip.findViewById(R.id.txy_clip_cancel).performClick();
        assertTrue(clip.isFinishing());
        // Cancel is reported as the string code OCR_CANCEL, not as a number.
        assertEquals("OCR_CANCEL", replies.get(0).getString("code"));
    }

    @Test
    public void clipMapsTheBoxBackAfterRotationAndDownsampling() throws Exception {
        // 2400 px is sampled down by 4 to fit 1024; the box is 85 % of the turned 300x600 image.
        ClipImageActivity clip = startOcr(jpeg(2400, 1200, false), options("secretId", "id", "secretKey", "key"));
        // The clip screen holds the image at a quarter scale: 2400/4 = 600 by 1200/4 = 300.
        assertEquals(4, clip.c_3);
        clip.findViewById(R.id.txy_clip_rotate).performClick();
        waitFor(() -> clip.f != null);
        assertEquals(90, clip.a_4);
        clip.findViewById(R.id.txy_clip_ok).performClick();
        waitFor(() -> !replies.isEmpty());
        byte[] image = Base64.decode(replies.get(0).getString("base64Image"), Base64.DEFAULT);
        Bitmap result = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The turned image shown is 300x600, so the box is 255x510, and scaled by 4 back to full
        // size it is 1020x2040.
        assertEquals(1020, result.getWidth());
        assertEquals(2040, result.getHeight());
        // the source's left half (red) is on top once turned clockwise
        assertTrue(Color.red(result.getPixel(510, 20)) > 200 && Color.blue(result.getPixel(510, 20)) < 60);
        // The bottom edge keeps the source's right half, which is blue.
        assertTrue(Color.blue(result.getPixel(510, 2020)) > 200 && Color.red(result.getPixel(510, 2020)) < 60);
    }

    @Test
    public void ocrChecksItsInput() {
        grant();
        // All four calls fail with -1: null options, a missing secretKey, an unparsable colour,
        // and a context that is not an Activity.
        module.ocr(null, callback);
        module.ocr(options("secretId", "id"), callback);
        module.ocr(options("secretId", "id", "secretKey", "key", "themeColor", "red1"), callback);
        // An application context replaces the activity, which makes the fourth call fail.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.ocr(options("secretId", "id", "secretKey", "key"), callback);
        assertEquals(4, replies.size());
        for (JSONObject reply : replies) assertEquals(-1, reply.getIntValue("code"));
        assertTrue(replies.get(2).getString("msg").startsWith("非法参数"));
        assertTrue(replies.get(3).getString("msg").startsWith("上下文类型"));
    }

    @Test
    public void ocrMapsTypeAndTimeout() {
        // Each pair maps autoTimeOut to the resulting autoTimeout: 0 to 10000, 3 to 5000, 500 to
        // 180000 and 60 to 60000.
        int[][] timeouts = {{0, 10000}, {3, 5000}, {500, 180000}, {60, 60000}};
        for (int[] timeout : timeouts) {
            module.ocr(options("secretId", "id", "secretKey", "key", "ocrType", "unknown", "autoTimeOut", timeout[0]), callback);
            OcrSDKConfig config = g.a.a.c;
            assertEquals(timeout[1], config.autoTimeout);
            // An unknown ocrType falls back to IDCardOCR_FRONT.
            assertEquals(OcrType.IDCardOCR_FRONT, config.ocrType);
        }
    }

    /** The user's answer to the permission dialog that ocr opened. */
    void answerPermissions(int result) {
        // Idling lets the permission request that ocr posted start as a screen. Every permission
        // it names is then answered with the same result, through the platform's
        // request-permission extras.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void ocrDeniedAnswersMinusTwo() throws Exception {
        module.ocr(options("secretId", "id", "secretKey", "key"), callback);
        answerPermissions(-1);
        // A denial is answered with code -2 and never set to true.
        assertEquals(-2, replies.get(0).getIntValue("code"));
        assertTrue(replies.get(0).getBooleanValue("never"));
    }

    @Test
    public void ocrBadColourAfterTheGrantIsAnswered() throws Exception {
        module.ocr(options("secretId", "id", "secretKey", "key", "themeColor", "red1"), callback);
        // The colour is checked after the grant, so even a granted call ends with -1.
        answerPermissions(0);
        assertEquals(-1, replies.get(0).getIntValue("code"));
        assertTrue(replies.get(0).getString("msg").startsWith("非法参数"));
    }

    @Test
    public void onActivityDestroyReleasesTheSdk() {
        module.ocr(options("secretId", "id", "secretKey", "key"), callback);
        // After ocr the SDK config sits in g.a.a.c, and onActivityDestroy clears it to null.
        assertNotNull(g.a.a.c);
        module.onActivityDestroy();
        assertNull(g.a.a.c);
    }
}
