/*
 * One shared LruCache of bitmaps, limited by their byte counts. init must run first: until then
 * putBitmap and clear do nothing. clear recycles every cached bitmap before evicting them, so a
 * bitmap still shown elsewhere must not be in the cache when clear runs.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the camera screen's bitmaps, up to an eighth of the app's memory, until clear recycles
 * them.
 */
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With a 256 MB memory class the limit is 256 * 1024 * 1024 / 8 = 32 MB; a class below 16
        // is counted as 16, which gives 2 MB.
        int maxBytes = Math.max(manager.getMemoryClass(), 16) * 1024 * 1024 / 8;
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (cache != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        if (cache == null) {
            return;
        }
        for (Bitmap bitmap : cache.snapshot().values()) {
            bitmap.recycle();
        }
        cache.evictAll();
    }
}
