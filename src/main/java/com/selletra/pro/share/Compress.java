/*
 * Writes the listed files into a new zip archive at filePath, copying each one through a 2048-byte
 * buffer into its own entry. Any exception is printed and stops the loop, which leaves an archive
 * with the entries written so far. The zip stream is closed in finally either way.
 */
package com.selletra.pro.share;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    private static final int BUFFER = 2048;
    public static void zip(String filePath, List<String> files){
        ZipOutputStream out = null;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(filePath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            int i = 0;


            for (String compressedFile : files){
                i++;
                Log.v("Compress", "Adding: " + compressedFile);
                FileInputStream fi = new FileInputStream(compressedFile);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    // The entry name keeps the file's folder and name, as log folders hold files of
                    // the same name. A path like "/a/b/c.txt" gives "b/c.txt"; "c.txt" stays as it is.
                    ZipEntry entry = new ZipEntry(compressedFile.substring(compressedFile.lastIndexOf("/", compressedFile.lastIndexOf("/") - 1) + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1)
                        out.write(data, 0, count);
                } finally {
                    // Each input file is closed after its entry, even if copying fails, so a long
                    // list does not keep files open.
                    origin.close();
                }
            }
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // out is still null if opening filePath failed before the zip stream was created.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
