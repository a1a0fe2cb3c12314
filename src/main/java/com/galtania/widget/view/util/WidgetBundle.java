/*
 * Reads a zipped widget bundle from the app assets once and keeps every entry that is not a
 * directory as bytes, keyed by its entry name. The XML config text and the decoded bitmaps are
 * served from that cache. getFiles is the only code that opens the asset, and it is synchronized,
 * so concurrent first calls load the zip once; getXmlConfig and getBitmap both go through it.
 */
package com.galtania.widget.view.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A widget bundle in the assets: a zip holding one XML config file and the images it names, all at
 * the zip root. The zip is read on first use and kept in memory. Images are enlarged by the scale,
 * so scale 2 doubles their width and height.
 */
public class WidgetBundle {
    private static final String XML_EXTENSION = ".xml";

    private AssetManager assetManager;
    private String assetName;
    private int scale;
    private Map<String, byte[]> files;

    public WidgetBundle(AssetManager assetManager, String assetName, int scale) {
        this.assetManager = assetManager;
        this.assetName = assetName;
        this.scale = scale;
    }

    public String getXmlConfig() throws IOException {
        for (Map.Entry<String, byte[]> file : getFiles().entrySet()) {
            // The first entry in the map's iteration order whose name ends in .xml, in any letter
            // case, is the one decoded as UTF-8 text.
            if (file.getKey().toLowerCase().endsWith(XML_EXTENSION)) {
                return new String(file.getValue(), "UTF-8");
            }
        }
        throw new FileNotFoundException("No XML config in " + assetName);
    }

    public Bitmap getBitmap(String fileName) throws IOException {
        byte[] data = getFiles().get(fileName);
        if (data == null) {
            throw new FileNotFoundException(fileName + " is not in " + assetName);
        }
        // decodeByteArray returns null for bytes it cannot decode, and that null is returned
        // without scaling.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && scale != 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale,
                    bitmap.getHeight() * scale, true);
            // The unscaled bitmap is recycled as soon as the scaled copy exists, because only the
            // copy is returned; for example 40×20 at scale 3 becomes 120×60.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private synchronized Map<String, byte[]> getFiles() throws IOException {
        if (files == null) {
            Map<String, byte[]> read = new HashMap<String, byte[]>();
            ZipInputStream zip = new ZipInputStream(assetManager.open(assetName));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        read.put(entry.getName(), readAll(zip));
                    }
                }
            } finally {
                zip.close();
            }
            // files is assigned only after the whole zip has been read, so a failure while opening
            // or reading leaves it null and the next call tries again.
            files = read;
        }
        return files;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // ZipInputStream.read returns -1 at the end of the current entry, so this copies only that
        // entry's bytes and leaves the stream ready for getNextEntry.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
