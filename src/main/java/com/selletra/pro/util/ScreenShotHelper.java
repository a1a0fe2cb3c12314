/*
 * Captures a view, or the whole window holding it, as a Bitmap through the view drawing cache and
 * writes it as PNG into a ScreenShotsForShare folder under the public Pictures directory of
 * external storage. Both saveScreenshotToSD overloads capture first and then call saveBitmapToSD.
 * That method picks a millisecond-timestamp name, asks getAlbumStorageDir to create the folder,
 * and returns the written File or null. getUriForFile turns such a File into a content Uri through
 * FileProvider so other apps can be given the image.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ScreenShotHelper {

    private final static String DEFAULT_ALBUM = "ScreenShotsForShare";
    private static final String TAG = ScreenShotHelper.class.getSimpleName();

    private static Bitmap getScreenShot(View view, boolean isActivity){
        View screenView;
        // With isActivity the root of the view hierarchy is drawn, so getScreenShotBitmap captures
        // the whole window even though it passes only the content view.
        if (isActivity) {
            screenView = view.getRootView();
        }else {
            screenView = view;
        }
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static Bitmap getScreenShotBitmap(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return getScreenShot(view, true);
    }

    public static Uri getUriForFile(File file, Context context) {
        // The authority is the package name plus ".provider"; FileProvider rejects a file outside
        // the paths configured for that authority with an IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider",
                file);
    }

    public static File saveScreenshotToSD(Activity activity) {
        return saveBitmapToSD(getScreenShotBitmap(activity));
    }

    public static File saveScreenshotToSD(View view) {
        return saveBitmapToSD(getScreenShot(view, false));
    }

    /**
     * Writes the bitmap as PNG under the public Pictures album and returns the target file.
     * Returns null when storage is not mounted writable or when the write fails; a failed write
     * is printed and any partial file is deleted.
     */
    private static File saveBitmapToSD(Bitmap bitmap) {
        FileOutputStream out = null;
        File file = null;

        if (isExternalStorageWritable()) {

            Date now = new Date();
            // The name is the current time in milliseconds, e.g. 1500000000000.png, so a second
            // save within the same millisecond deletes and replaces the earlier file.
            String name = now.getTime() + ".png";
            file = new File(getAlbumStorageDir(DEFAULT_ALBUM), name);
            if (file.exists()) {
                file.delete();
                file = new File(getAlbumStorageDir(DEFAULT_ALBUM), name);
            }

            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                file = null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return file;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted volume counts: MEDIA_MOUNTED_READ_ONLY gives false here but true in
        // isExternalStorageReadable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the folder already exists, so this error is logged on
        // every call after the folder is first created; the File is returned either way.
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }


}
