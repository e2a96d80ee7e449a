/*
 * Process-wide in-memory bitmap cache keyed by URL string, backed by an LruCache that evicts least
 * recently used bitmaps once their total size exceeds its budget.
 */
package com.obdefen.support.misc;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
    private static BitmapCache sInstance;

    private LruCache<String, Bitmap> memoryCache;

    private Map<String, Bitmap> pendingBitmaps;

    public BitmapCache()
    {
        // The budget is one eighth of the heap limit in kilobytes, matching sizeOf, which also
        // counts kilobytes: a 256 MB limit gives 32768 KB.
        final long maxMemory = Runtime.getRuntime().maxMemory()/1024;

        final int cacheSize = (int)(maxMemory/8);

        memoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount()/1024;
            }
        };

        pendingBitmaps = new HashMap<>();
    }

    public static BitmapCache getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new BitmapCache();
        }

        return sInstance;
    }

    public Bitmap getBitmap(String url)
    {
        // A null URL returns null without touching the cache.
        if(url != null)
        {
            Bitmap bitmap = memoryCache.get(url);

            return bitmap;
        }

        return null;
    }

    public void putBitmap(String url, Bitmap bitmap)
    {
        memoryCache.put(url, bitmap);
    }

    public void clear()
    {
        memoryCache.evictAll();

        pendingBitmaps.clear();
    }
}
