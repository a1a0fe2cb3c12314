package com.selletra.pro.share;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files into one zip. Any failure is only printed, so callers cannot tell when the
 * archive is partial.
 */
public class Compress {
    private static final int BUFFER = 2048;
    public static void zip(String filePath, List<String> files){
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(filePath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            int i = 0;


            for (String compressedFile : files){
                i++;
                Log.v("Compress", "Adding: " + compressedFile);
                FileInputStream fi = new FileInputStream(compressedFile);
                origin = new BufferedInputStream(fi, BUFFER);
                // The entry name keeps the last path segment plus the three characters before its
                // slash. A path like "/a/b/c.txt" gives "/a/b/c.txt"[3..], which is "b/c.txt". A
                // name with no slash makes the index -4 and throws.
                ZipEntry entry = new ZipEntry(compressedFile.substring(compressedFile.lastIndexOf("/") - 3));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1)
                    out.write(data, 0, count);
                origin.close();
            }
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
