/*
 * Holds one in-memory Bitmap cache for the whole process, sized to one eighth of the maximum heap,
 * with each entry weighed by its pixel bytes. getInstance creates the single instance on the first
 * call; later calls return that instance whatever arguments they pass.
 */
package com.valvifen.android.resource.utility;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 本地图片加载器 : 图片内存缓存
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    private LruCache<String, Bitmap> mLruCache;

    private ImageLoader(int threadCount, Type type) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // With a 256 MB heap limit, the cache holds up to 32 MB of bitmaps before it evicts the
        // least recently used ones.
        int cacheMemory = (int) (maxMemory / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times the number of rows, so each entry's size is in the same byte
                // unit as the limit above.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    /** 清空内存缓存 */
    public void clearLruCache() {
        mLruCache.evictAll();
    }
}
