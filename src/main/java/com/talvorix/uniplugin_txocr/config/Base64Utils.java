package com.talvorix.uniplugin_txocr.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talvorix.uniplugin_txocr.model.CompressResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 images from JS, with or without a "data:image/...;base64," prefix.
 */
public class Base64Utils {

    private static byte[] decode(String base64) {
        return Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
    }

    /**
     * Writes the image to a new file in the app's cache folder; null when that fails.
     */
    public static String saveToFile(Context context, String base64) {
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(decode(base64));
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Re-encodes the image as JPEG, lowering the quality and then the size, until it takes at most
     * maxKb KB; an image that is small enough already is returned as it came.
     */
    public static CompressResult compress(String base64, int maxKb) {
        byte[] original = decode(base64);
        long originalKb = original.length / 1024;
        if (original.length <= maxKb * 1024L) {
            return new CompressResult(base64, originalKb, originalKb);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(original, 0, original.length);
        if (bitmap == null) {
            return new CompressResult(base64, originalKb, originalKb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024L) {
            if (quality > 30) {
                quality -= 10;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 4 / 5),
                        Math.max(1, bitmap.getHeight() * 4 / 5), true);
                bitmap.recycle();
                bitmap = smaller;
                if (bitmap.getWidth() == 1 && bitmap.getHeight() == 1) {
                    break;
                }
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return new CompressResult(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), originalKb, out.size() / 1024);
    }
}
