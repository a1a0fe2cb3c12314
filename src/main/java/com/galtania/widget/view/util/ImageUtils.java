/*
 * Static bitmap helpers with three concerns. A name-keyed pool of scaled bitmaps is recycled by
 * cleanPools. Gallery images are picked and saved as downsampled PNGs in the external cache. A
 * drawer image path is kept in default shared preferences, with its decoded bitmap cached. The
 * usual image flow is requestImage, then onActivityResult to recognise the reply, then
 * saveScaledImage to write a copy, saveDrawerImage to record it, and getDrawerBitmap to decode it
 * lazily. The pool and drawer bitmap are process-wide static state; only the pool methods are
 * synchronized on the class.
 */
package com.galtania.widget.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
	public static final String PREFS_DRAWER_IMAGE = "prefs_drawer_image";
	/**
	 * Each name holds the one-element list from its latest scaleBitmap call until cleanPools
	 * recycles and empties the map.
	 */
	private static Map<String, List<Bitmap>> scaledBitmaps = new HashMap<String, List<Bitmap>>();
	/**
	 * Passed to startActivityForResult and matched by onActivityResult to spot the picker's reply.
	 */
	private static final int GALLERY_REQUEST_CODE = 4444;
	private static Bitmap drawerBitmap;

	private ImageUtils() {
	}

	public synchronized static Bitmap getBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public synchronized static Bitmap scaleBitmap(Bitmap src, String bitmapName,
			int dstWidth, int dstHeight, boolean filter) {
		int width = src.getWidth();
		int height = src.getHeight();

		// Keeps the source aspect on the smaller target side. E.g. source 400x200 with target
		// 100x300 gives 100x50, and with target 300x100 gives 200x100; a square target is used as
		// given.
		if (dstWidth < dstHeight) {
			float ratio = (float) height / width;
			dstHeight = Math.round(dstWidth * ratio);
		} else if (dstHeight < dstWidth) {
			float ratio = (float) width / height;
			dstWidth = Math.round(dstHeight * ratio);
		}

		List<Bitmap> scaledBitmapList = new ArrayList<Bitmap>();
		Bitmap bm = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
		scaledBitmapList.add(bm);
		scaledBitmaps.put(bitmapName, scaledBitmapList);
		return bm;
	}

	public synchronized static void cleanPools() {
		// Bitmaps recycled here cannot be drawn afterwards by anyone still holding them.
		for (String bitmapName : scaledBitmaps.keySet()) {
			recycleBitmapList(scaledBitmaps.get(bitmapName));
		}
		scaledBitmaps.clear();
	}

	private static void recycleBitmapList(List<Bitmap> bitmapList) {
		for (Bitmap bitmap : bitmapList) {
			bitmap.recycle();
		}
	}

	public static boolean requestImage(Activity activity) {

		boolean imageSelectionStarted = false;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// With no app to handle the pick, nothing starts and false is returned.
		if (photoPickerIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
			imageSelectionStarted = true;
		} else {
			// here no photo gallery
		}
		return imageSelectionStarted;
	}

	public static boolean onActivityResult(int requestCode) {
		return (requestCode == GALLERY_REQUEST_CODE);
	}

	public static File saveScaledImage(Context context, Uri imageUri, int size) throws Exception {
		// Resolving the URI may yield a media-store path or just the URI's own path.
		String filePath = getRealPathFromURI(context, imageUri);
		return saveScaledImage(context, filePath, size);
	}

	public static File saveScaledImage(Context context, String filePath, int size) throws IOException {

		Bitmap scaledBitmap = decodeSampledBitmapFromResource(filePath, size);

		File cacheDir = context.getExternalCacheDir();
		// mkdir creates only the last directory of the path.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		File file = new File(cacheDir.getPath() + File.separator + System.currentTimeMillis() + ".png");
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 90 has no effect; finally closes the stream
			// even when compress throws.
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
		} finally {
			fileOutputStream.close();
		}
		return file;
	}

	private static Bitmap decodeSampledBitmapFromResource(String filePath, int size) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filePath, options);
		int oldWidth = options.outWidth;
		int oldHeight = options.outHeight;

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, size, size);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap photo = BitmapFactory.decodeFile(filePath, options);
		String debug = String.format("was:%d*%d now:%d*%d", oldWidth, oldHeight, photo.getWidth(),
				photo.getHeight());
		Log.e("photo", debug);
		return photo;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images already inside the requested box keep a sample size of 1. E.g. 4000x3000 with
		// size 512: halves 2000 and 1500 let the size grow 1, 2, 4, then stop because 2000/8 = 250
		// < 512, so the decode gives 1000x750.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static String getRealPathFromURI(Context context, Uri contentURI) {

		// Returns the DATA column path from the first row, or the URI path when no cursor, row or
		// DATA column is available.
		Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
		// Without a cursor the URI's own path is used.
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			try {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (!cursor.moveToFirst() || idx < 0) {
					return contentURI.getPath();
				}
				return cursor.getString(idx);
			} finally {
				// Runs on every return path, so the cursor is closed even after an early return.
				cursor.close();
			}
		}
	}

	public static void saveDrawerImage(Context context, String path) {
		String oldImagePath = getImagePath(context);
		try {
			// On the first save the stored path is null, and new File(null) throws
			// NullPointerException, which this catch swallows.
			new File(oldImagePath).delete();
		} catch (Exception e) {
			// do nothing
		}

		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString(PREFS_DRAWER_IMAGE, path)
				.commit();

		// Dropping the cached bitmap makes the next getDrawerBitmap decode the newly saved path.
		if (drawerBitmap != null) {
			if (!drawerBitmap.isRecycled()) {
				drawerBitmap.recycle();
			}
		}
		drawerBitmap = null;
	}

	public static Bitmap getDrawerBitmap(Context context) {
		// Decodes lazily; if decoding yields null, null is returned and the next call tries again.
		if (drawerBitmap == null || drawerBitmap.isRecycled()) {
			try {
				String filePath = getImagePath(context);
				drawerBitmap = BitmapFactory.decodeFile(filePath);
			} catch (Exception e) {
				drawerBitmap = null;
			}
		}
		return drawerBitmap;
	}

	private static String getImagePath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_DRAWER_IMAGE, null);
	}
}
