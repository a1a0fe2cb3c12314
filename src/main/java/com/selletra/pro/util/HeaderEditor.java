/*
 * Rewrites chosen header fields of a text file. Lines starting with "****" mark section
 * boundaries. createCopyWithNewValues writes an edited copy next to the source, and replaceFile
 * swaps that copy in for the original; modifyFile runs the two in order.
 */
package com.selletra.pro.util;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeaderEditor {

    public static final String COPY_SUFFIX = "_copy";

    public static final int SECTION_START = 0;
    public static final int SECTION_HEADER = 1;
    public static final int SECTION_BODY = 2;

    @Nullable
    public static String createCopyWithNewValues(String srcFilePath, Map<String, Object> newValues) {
        String copyFilePath = null;
        final File targetFile = new File(srcFilePath);

        // Returns null without writing anything when the source is missing or the rename check
        // fails.
        if (!targetFile.exists() || !isFileClosed(targetFile)) {
            return null;
        }

        // A mutable copy lets each key be dropped once used, so only the first matching header
        // line per key is rewritten, and the caller's map is left unchanged.
        Map<String, Object> values = new HashMap<>(newValues);
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            copyFilePath = srcFilePath + COPY_SUFFIX;
            reader = new BufferedReader(new FileReader(srcFilePath));
            writer = new BufferedWriter(new FileWriter(copyFilePath));

            int section = SECTION_START;
            String line;
            while ((line = reader.readLine()) != null) {
                // The counter is raised before the section test, so the first "****" line is
                // itself in SECTION_HEADER, and everything after the second one is body.
                if (line.startsWith("****")) {
                    section++;
                }
                if (section == SECTION_HEADER) {
                    for (Map.Entry<String, Object> param : values.entrySet()) {
                        // Matching is by prefix; for example, a line "VIN:123" with the entry VIN
                        // -> ABC becomes "VIN:ABC". Keys that match no line are not added to the
                        // file.
                        if (line.startsWith(param.getKey())) {
                            line = String.format("%s:%s", param.getKey(), param.getValue());
                            values.remove(param.getKey());
                            break;
                        }
                    }
                }
                writer.write(line);
                writer.newLine();
            }
        } catch (Exception e) {
            // On any error the partial copy is deleted and null is returned.
            new File(copyFilePath).delete();
            copyFilePath = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (copyFilePath != null) {
                    new File(copyFilePath).delete();
                    copyFilePath = null;
                }
            }
        }

        return copyFilePath;
    }

    public static boolean modifyFile(String srcFilePath, Map<String, Object> newValues) {
        boolean result = false;
        String copyPath = createCopyWithNewValues(srcFilePath, newValues);
        if (copyPath != null) {
            result = replaceFile(srcFilePath, copyPath);
        }
        return result;
    }

    public static boolean replaceFile(String srcFilePath, String newFilePath) {
        boolean deleted = false;
        File targetFile = new File(srcFilePath);
        // The copy is renamed into place only after the original is deleted; the result is false
        // if either step fails.
        if (targetFile.delete()) {
            deleted = new File(newFilePath).renameTo(new File(srcFilePath));
        }
        return deleted;
    }

    private static boolean isFileClosed(File f) {
        // Treats a successful rename of the file onto its own path as meaning the file is closed.
        return f.renameTo(f);
    }

}
