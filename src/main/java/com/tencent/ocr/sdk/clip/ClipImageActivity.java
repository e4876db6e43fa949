/*
 * Shows an image in a crop view, lets the user adjust and rotate a crop box, then cuts that region
 * from the full-size source and delivers it as a Base64 JPEG. onCreate decodes a downsampled
 * preview and keeps the sample factor c_3, so that d() can scale the box back to source pixels.
 * d() clears and recycles the preview, then passes the region crop as a task to
 * com.tencent.ocr.sdk.utils.e.a.a.a before finishing. That task decodes only the chosen region,
 * undoes the rotation and scales it down. a(Bitmap) then compresses and encodes the result and
 * posts it back through runOnUiThread. Errors go through a(String), which finishes the activity.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrSDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClipImageActivity extends Activity {
    // 裁剪视图
    public ClipImageView e_3;
    // 当前选中的裁剪框
    public i f;
    // 加载的输入图片
    public l d_3;
    // 旋转角度
    public int a_4 = 0;
    // 采样率
    public int c_3;
    // 是否已开始裁剪
    public boolean b_3;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        a callback = ((b.a) null).a.d;
        if (callback != null){
            callback.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //取消半透明状态栏
             getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        setContentView(R.layout.txy_activity_clip_image);

        e_3 = findViewById(R.id.txy_clip_view);
        e_3.n = this;
        e_3.setRecycler(new c(this));
        findViewById(R.id.txy_clip_cancel).setOnClickListener(new d(this));
        findViewById(R.id.txy_clip_ok).setOnClickListener(new e(this));
        findViewById(R.id.txy_clip_rotate).setOnClickListener(new f(this));
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight and allocates no pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            a(options);
            int[] maxSizeArr = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeArr, 0);
            int maxSize = maxSizeArr[0];
            // A zero result falls back to 1024; otherwise the cap is the texture limit, but never
            // above 2048.
            if (maxSize == 0) {
                maxSize = 1024;
            } else {
                maxSize = Math.min(maxSize, 2048);
            }
            // Doubles the factor until both sides fit within the cap. For a 5000x3000 image with a
            // 2048 cap, 1 gives 5000 and 2 gives 2500, so it moves to 4, which gives 1250x750, and
            // c_3 becomes 4. Keeping to powers of two matches how BitmapFactory applies
            // inSampleSize.
            int size = 1;
            while (options.outHeight / size > maxSize ||
                    options.outWidth / size > maxSize) {
                size = size << 1;
            }

            c_3 = size;

            final BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
            sampledOptions.inSampleSize = c_3;
            sampledOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            // An error reported while reading the bounds has already finished the activity.
            final Bitmap loaded = isFinishing() ? null : a(sampledOptions);
            if (loaded != null) {
                d_3 = new l(loaded, a_4);


                if (((com.tencent.ocr.sdk.utils.d.a) null).a.a) {
                    AiLog.error("ClipImageActivity", "after loading");
                }

            }
        } catch (OutOfMemoryError e) {
            a("loadInput reading image: " + e.getLocalizedMessage());
        }
        // An image that did not decode is reported as an error, which finishes the activity;
        // error paths in a(String) have already reported and finished.
        if (d_3 == null) {
            if (!isFinishing()) {
                a("loadInput reading image: " + "bitmap isnull ");
            }
        } else if (!isFinishing()) {
            if (null != e_3) {
                e_3.a(d_3,true);
            }

            com.tencent.ocr.sdk.utils.e.a.a.a(new g(this));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview's pixels and nulls the reference. d() does the same pair of steps, so
        // the null check stops a second recycle.
        if (d_3 != null && d_3.a != null) {
            d_3.a.recycle();
            d_3.a = null;
        }

    }


    @Override
    public boolean onSearchRequested() {
        // Returning false ignores the search key, so no search UI opens over the cropper.
        return false;
    }

    // internals

    public void b() {
        // Hands c() to the UI thread because it changes the crop view's box list and calls
        // invalidate.
        runOnUiThread(() -> c());
    }

    /**
     * Adds a default box only when an image is loaded. When that leaves exactly one box in the
     * view, the box becomes the selected box f.
     */
    private void c() {
        if (d_3 != null) {
            i newCropBox = a();
            e_3.l.add(newCropBox);
            e_3.invalidate();
        }

        if (e_3.l.size() == 1) {
            f = e_3.l.get(0);
            f.r = true;
        }
    }

    /**
     * Reads the source either from a content Uri through the ContentResolver or from an in-memory
     * byte array. With inJustDecodeBounds set, decoding returns null and only fills options. A
     * missing source reports an error, which finishes the activity, so onCreate checks isFinishing
     * before decoding again.
     */
    public final Bitmap a(BitmapFactory.Options options) {
        Bitmap result;
        if (((b.a) null).a.a){
            Uri source = ((b.a) null).a.c;
            if (source == null) {
                a("loadInput reading image! " + "sourceUri == null");
                return null;
            }
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream decodeStream = getContentResolver().openInputStream(source)) {
                result = BitmapFactory.decodeStream(decodeStream, null, options);
            } catch (IOException e) {
                a("loadInput reading image: " + e.getLocalizedMessage() + ", bitmap isnull ");
                return null;
            }
        }else{
            byte[] decodeBytes = ((b.a) null).a.b;
            if (decodeBytes == null){
                a("loadInput reading image! " + "sourceUri == null");
                return null;
            }
            return BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length, options);
        }
        return result;
    }

    /**
     * Runs the full-size crop. rect arrives in the orientation shown, already scaled to source
     * size by d(), and bw and bh give the size the output should fit. The method returns quietly
     * when no region decoder could be made.
     */
    private void a(Rect rect, int bw, int bh) {
        // hold the reference, since we need to recycle it after compress
        Bitmap bitmap = null;
        try {
            BitmapRegionDecoder regionDecoder = null;
            if (!((b.a) null).a.a){
                byte[] bytes = ((b.a) null).a.b;
                regionDecoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);
            }else{
                try (InputStream decodeStream = getContentResolver().openInputStream(((b.a) null).a.c)) {
                    regionDecoder = BitmapRegionDecoder.newInstance(decodeStream, false);
                } catch (IOException e) {
                    a("decodeRegionCrop error: " + e.getLocalizedMessage());
                }
            }
            if (regionDecoder == null) {
                return;
            }
            int viewWidth = regionDecoder.getWidth();
            int viewHeight = regionDecoder.getHeight();
            // Maps the box back into the unrotated source. With a_4 = 90, a box
            // (100,200)-(300,500) rotated by -90 becomes (200,-300)-(500,-100). Its top is
            // negative, so it shifts down by the source height: with a height of 3000 it becomes
            // (200,2700)-(500,2900).
            if (a_4 != 0) {
                Matrix rotate = new Matrix();
                rotate.setRotate(-a_4);
                RectF temp = new RectF();
                rotate.mapRect(temp, new RectF(rect));
                float dx = temp.left < 0 ? viewWidth : 0;
                float dy = temp.top < 0 ? viewHeight : 0;
                temp.offset(dx, dy);
                rect = new Rect((int) temp.left, (int) temp.top,
                        (int) temp.right, (int) temp.bottom);
                // bw and bh are the box's sides as shown; turned a quarter, they swap in the source.
                if (a_4 % 180 != 0) { int t = bw; bw = bh; bh = t; }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four and drops alpha, which an OCR photo
            // does not need.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = regionDecoder.decodeRegion(rect, options);
            regionDecoder.recycle();
            OcrSDKConfig sdkConfig = com.tencent.ocr.sdk.common.g.a.a.c;
            // In minimum compression mode the target is replaced by the configured minimum size
            // (default 516x380). Its sides swap when the box is taller than wide.
            if (sdkConfig != null && sdkConfig.getCompressLevel() == com.tencent.ocr.sdk.common.c.MINIMUM_LEVEL) {
                Point minPoint = sdkConfig.getMinCompressSize();
                if (null == minPoint) {
                    minPoint = new Point(516, 380);
                }
                if (bw < bh) {
                    bw = minPoint.y;
                    bh = minPoint.x;
                } else {
                    bw = minPoint.x;
                    bh = minPoint.y;
                }
            }
            // Scaling by the larger ratio keeps the aspect ratio and makes the output at least bw
            // by bh. A 2000x1000 region with a 516x380 target gives sx 0.258 and sy 0.38, so the
            // scale is 0.38 and the output is 760x380.
            boolean needScale = rect.width() > bw || rect.height() > bh;
            if (bitmap != null && (needScale || a_4 != 0)) {
                Matrix matrix = new Matrix();
                if (needScale) {
                    float sx = bw / (float) rect.width();
                    float sy = bh / (float) rect.height();
                    float scale = Math.max(sx, sy);
                    matrix.postScale(scale, scale);
                }
                // The region was decoded from the unrotated source, so the rotation is applied
                // again here to match what the user saw.
                if (a_4 != 0) {
                    matrix.postRotate(a_4);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
        } catch (IllegalArgumentException | IOException | OutOfMemoryError e) {
            a("decodeRegionCrop error: " + e.getLocalizedMessage());
        }
        if (bitmap != null) {
            a(bitmap);
        }
    }

    /**
     * Runs on the UI thread with the encoded text. The empty string that a failed encoding yields
     * is reported as an error. The bitmap is recycled only after the view has been reset to an
     * empty image.
     */
    private void a(final String result, final Bitmap bitmap) {
        a callback = ((b.a) null).a.d;
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(result)) {
            callback.onError("result is null");
        } else {
            callback.onSuccess(result);
        }
        e_3.a(new l(null, 0),true);
        bitmap.recycle();
    }

    /**
     * Every error report ends in finish(), which is why callers that continue afterwards check
     * isFinishing().
     */
    public final void a(String message) {
        a callback = ((b.a) null).a.d;
        if (callback != null) {
            callback.onError(message);
        }
        finish();
    }

    /**
     * 压缩图片并转base64
     *
     * @param bitmap
     */
    public final void a(final Bitmap bitmap) {
        String base64;
        OcrSDKConfig sdkConfig = com.tencent.ocr.sdk.common.g.a.a.c;
        int maxSize;
        if (null != sdkConfig && sdkConfig.getCompressLevel() == com.tencent.ocr.sdk.common.c.MINIMUM_LEVEL) {
            // 压缩上限（KB），默认1024
            maxSize = sdkConfig.getMinCompressUpperLimitKb();
        } else {
            maxSize = 1024;
        }
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            int quality = 95;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // Lowers JPEG quality by 5 from 95 while the output exceeds maxSize KB, and stops at
            // quality 5 at the latest. Because of integer division, a 1024 KB limit still passes
            // up to 1,049,599 bytes, since that divides to 1024.
            while (outputStream.toByteArray().length / 1024 > maxSize) {
                if (quality <= 5){
                    break;
                }
                outputStream.reset();
                quality -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
            // NO_WRAP keeps the Base64 text on one line, without newline characters.
            base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            if (((com.tencent.ocr.sdk.utils.d.a) null).a.a) {
                AiLog.error("ClipUtil", "changeBitMapToString error: " + e.getLocalizedMessage());
            }
            // The empty string makes the UI-thread step report an error instead of success.
            base64 = "";
        }
        final String result = base64;
        runOnUiThread(() -> a(result, bitmap));
    }

    /**
     * Builds the default box, centred and 85% of each side. With w = 1000 and h = 600 it is
     * 850x510, placed at (75,45).
     */
    public final i a() {
        i newCropBox = new i(e_3);
        int w = d_3.b();
        int h = d_3.a();
        Rect r = new Rect(0, 0, w, h);
        int cropWidth = (w * 85) / 100;
        int cropHeight = (h * 85) / 100;
        int x = (w - cropWidth) / 2;
        int y = (h - cropHeight) / 2;
        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        Matrix imageMatrix = e_3.getUnrotatedMatrix();
        newCropBox.c = new Matrix(imageMatrix);
        newCropBox.a_4 = cropRect;
        newCropBox.d = new RectF(r);
        newCropBox.n = false;
        newCropBox.o = newCropBox.a_4.width() / newCropBox.a_4.height();
        newCropBox.b_3 = newCropBox.a();
        newCropBox.e.setARGB(125, 50, 50, 50);
        newCropBox.f.setStyle(Paint.Style.STROKE);
        newCropBox.f.setAntiAlias(true);
        // The 2.0F and 7.0F factors are dp values; multiplying by the display density turns them
        // into pixels for this screen.
        newCropBox.q = newCropBox.h.getResources().getDisplayMetrics().density * 2.0F;
        newCropBox.g.setColor(newCropBox.k);
        newCropBox.g.setStyle(Paint.Style.FILL);
        newCropBox.g.setAntiAlias(true);
        newCropBox.p = newCropBox.h.getResources().getDisplayMetrics().density * 7.0F;
        newCropBox.l = i.b.None;
        return newCropBox;
    }

    public final void d() {
        // Returns early when no box is selected yet or a crop has already started, so a repeated
        // tap starts no second crop; b_3 stays true afterwards.
        if (f == null || b_3) {
            return;
        }
        if (null != e_3){
            // The preview is dropped and recycled before the full-size region is decoded, so both
            // bitmaps are not held at once.
            e_3.l.clear();
            e_3.a(new l(null, 0),true);
        }

        if (d_3 != null && d_3.a != null) {
            d_3.a.recycle();
            d_3.a = null;
        }
        System.gc();
        b_3 = true;
        // 按采样率还原裁剪框在原图中的位置
        RectF box = f.a_4;
        // With c_3 = 4, a box left edge of 120 preview pixels becomes 480 source pixels.
        Rect cropRect = new Rect((int) (box.left * c_3), (int) (box.top * c_3),
                (int) (box.right * c_3), (int) (box.bottom * c_3));
        // The size is taken in the orientation shown and passed on as the size the crop should
        // fit.
        int cw = cropRect.width();
        int ch = cropRect.height();

        try{
            a callback = ((b.a) null).a.d;
            if (callback != null){
                callback.showLoading();
            }
            com.tencent.ocr.sdk.utils.e.a.a.a(() -> a(cropRect, cw, ch));
            finish();
        }catch (IllegalArgumentException e){
            a("error：" + e.getLocalizedMessage());
        }
    }

    public static void a(ClipImageActivity activity) {
        a callback = ((b.a) null).a.d;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void b(ClipImageActivity activity) { activity.d(); }
}
