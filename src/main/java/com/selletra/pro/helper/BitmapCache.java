/*
 * Loads images into ImageViews through two cache levels: an in-memory LRU keyed by the URL path,
 * and PNG files in the image cache directory. It downloads with Picasso only when both levels
 * miss. A disk hit is copied into memory, and a finished download is shown, then written to both
 * levels. Filled colour-circle bitmaps are drawn on demand and kept in the same LRU, so they share
 * its memory budget with downloaded images. One shared instance is created on the first
 * getInstance call.
 */
package com.selletra.pro.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * BitmapCache Singleton
 */
public class BitmapCache {

    private static final String TAG = BitmapCache.class.getName();

    private static BitmapCache instance;
    /**
     * Keys are URI paths for downloaded images and "ColorCircle" plus a resource id for drawn
     * circles; least recently used entries are evicted once the summed KiB sizes pass the budget.
     */
    private LruCache<String, Bitmap> bitmapLruCache;

    private BitmapCache() {
        // Budget is an eighth of the heap limit in KiB, e.g. a 256 MiB heap gives 32768, and
        // entries are counted by their bitmap size in KiB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        bitmapLruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division means a bitmap under 1024 bytes counts as 0 toward the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Apply bitmap by url to imageView, in case we do not have store this image we download it and store for future use
     * @param context   context
     * @param path for downloading
     * @param imageView - image view
     */
    public void applyBitmapByUrl(Context context, String path, ImageView imageView) {

        Log.d(TAG, "path:" + path);

        if (path != null) {
            final Uri uri = Uri.parse(path);
            final String localName = uri.getPath();
            Bitmap result = bitmapLruCache.get(localName);
            Log.d(TAG, "result 1 :" + result);
            if (result == null) {
                result = getLocalStoredBitmap(context, localName);
            }

            Log.d(TAG, "result 2 :" + result);
            if (result == null) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Log.d(TAG, "result 3 :" + bitmap);
                        imageView.setImageBitmap(bitmap);
                        storeImage(context, bitmap, localName);
                    }

                    @Override
                    public void onBitmapFailed(final Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {

                    }
                };
                // Picasso keeps only a weak reference to a Target, so the tag holds it strongly;
                // without it the callback could be garbage collected before the download finishes
                // and never run.
                imageView.setTag(target);
                // The load is asynchronous; on failure the empty callback leaves the view as it is
                // and stores nothing.
                Picasso.with(context).load(path).into(target);
            } else {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Store this image in LRU cache and on disk
     */
    private void storeImage(Context context, Bitmap extBitmap, String path) {
        bitmapLruCache.put(path, extBitmap);
        saveImage(context, extBitmap, path);
    }

    /**
     * Check if we have this image and return it from external storage
     */
    private Bitmap getLocalStoredBitmap(Context context, String path) {
        Bitmap result = getBitmapFromFile(context, path);
        if (result != null) {
            bitmapLruCache.put(path, result);
        }
        return result;
    }

    private Bitmap getBitmapFromFile(Context context, String path) {
        Bitmap result = null;
        try {
            // decodeFile returns null when the file is missing or can't be decoded, which callers
            // treat as a disk miss; the IOException can only come from building the path.
            result = BitmapFactory.decodeFile(getPathString(context, path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getPathString(Context context, String btmName) throws IOException {
        String external = FileManager.getImageCachedRootDirFullName(context);
        // Every character other than letters, digits, dot and hyphen becomes an underscore, so
        // "/img/a.png" maps to "_img_a.png" directly in the cache root, and paths such as "/a/b"
        // and "/a_b" map to the same file.
        return external + File.separator + btmName.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    /**
     * Save image - store in external storage
     */
    private void saveImage(Context context, Bitmap finalBitmap, String path) {

        try {
            File file = new File(getPathString(context, path));
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            //  file is created below
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws.
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getColorCircle(Context context, @ColorRes int colorResId) {
        Bitmap result = bitmapLruCache.get("ColorCircle" + colorResId);
        if (result == null) {
            // The dimension is in pixels and the cast truncates, e.g. 44.8 becomes 44.
            int size = (int) context.getResources().getDimension(R.dimen.maps_icon);
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            paint.setColor(context.getResources().getColor(colorResId));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Centre and radius use integer halves, so a 45 px side gives centre 22 and radius 22,
            // keeping the circle inside the bitmap.
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            bitmapLruCache.put("ColorCircle" + colorResId, result);
        }
        return result;
    }

}
