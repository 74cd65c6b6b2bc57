/*
 * Loads bitmaps for image views off the UI thread through a shared in-memory cache backed by files
 * on external storage. The static load methods start a LoadImageTask, whose background work calls
 * loadBitmap on the singleton. loadBitmap looks up the URL's hash in a map of weak references, then
 * falls back to the cached file, downloading it first through ImageHelper if it is absent, and
 * decodes it. A cached entry lasts only while something else still holds its bitmap strongly.
 */
package com.pridarix.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private static ImageCache _instance;
    /**
     * Keys are ImageHelper hashes of URLs; the synchronized wrapper lets several background tasks
     * read and write the map at the same time.
     */
    private Map<String, WeakReference<Bitmap>> _cache;

    public ImageCache() {
        _cache = Collections
                .synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
    }

    /**
     * Creates the shared cache lazily; the lock keeps two first callers from creating two
     * instances.
     */
    public static synchronized ImageCache getInstance() {
        if (_instance == null) {
            _instance = new ImageCache();
        }
        return _instance;
    }

    public static void loadImage(String url, ImageView imageView) {
        new LoadImageTask(imageView, true).execute(url);
    }

    public static void loadImageThumb(String url, ImageView imageView) {
        new LoadImageTask(imageView, false).execute(url);
    }

    public synchronized void destroy() {
        _instance = null;
    }

    /**
     * Returns null both when the key is absent and when the bitmap has already been collected;
     * only a null reference is removed, not a cleared one.
     */
    private Bitmap bitmapFromCache(String hash) {
        if (_cache.containsKey(hash)) {
            WeakReference<Bitmap> ref = _cache.get(hash);
            if (ref != null) {
                return ref.get();
            } else {
                _cache.remove(hash);
            }
        }
        return null;
    }

    public Bitmap loadBitmap(String url, boolean detail) {
        String imageHash = ImageHelper.getHash(url);
        File directory = ImageHelper.getCacheDir();
        Bitmap bitmap = null;

        try {
            Log.d("jordan", "loading image : " + url);
            bitmap = this.bitmapFromCache(imageHash);

            if (bitmap != null) {
                return bitmap;
            } else {
                File cacheFile = new File(directory, imageHash);

                if (!cacheFile.exists()) {
                    // The download's result is ignored; if it fails, opening the file below
                    // throws, the error is printed and null is returned.
                    ImageHelper.loadImageFromNetwork(url);
                }

                Log.d("jordan", "loading form cache");
                FileInputStream fs = null;
                BufferedInputStream buf = null;
                try {
                    fs = new FileInputStream(cacheFile.getAbsoluteFile());
                    buf = new BufferedInputStream(fs);

                    int size = buf.available();
                    byte[] bytes = new byte[size];
                    buf.read(bytes);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    if (detail) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 2;
                    }
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, size, options);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        fs.close();
                    }
                    if (buf != null) {
                        buf.close();
                    }
                }
                if (bitmap != null) {
                    _cache.put(imageHash, new WeakReference<Bitmap>(bitmap));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
