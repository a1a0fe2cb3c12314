/*
 * Filename checks and deletion of stored files together with their database records.
 */
package com.selletra.pro.util;

import android.content.Context;

import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.util.car.Car;

import java.io.File;
import java.util.List;

public class FileUtils {

    public static final String INVALID_NAME_CHARACTERS = "*/:<>?\\|+,.;=[]\n\r";

    /**
     * Returns true as soon as any character from the set appears; for example, "a.b" is rejected
     * because of '.', and an empty path returns false.
     */
    public static boolean containsInvalidCharacters(String path) {
        boolean result = false;
        for (int i = 0; i < INVALID_NAME_CHARACTERS.length(); ++i) {
            if (path.indexOf(INVALID_NAME_CHARACTERS.charAt(i)) > -1) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean deleteFile(Context context, CommonPojo pojo) {
        boolean deleted = false;
        String filePath = pojo.getFilePath();
        File file = new File(filePath);
        // The database record is removed only when the file itself was deleted, so a file that is
        // missing or cannot be deleted keeps its record and returns false.
        if (file.delete()) {
            DBInterface.deleteRecordCommonTable(context, filePath);
            deleted = true;
        }
        return deleted;
    }

    /**
     * Per-file results are ignored, so a failure on one file does not stop the rest.
     */
    public static void deleteFiles(Context context, Car car) {
        List<CommonPojo> files = DbPojoFetcher.fetchCommonData(context, null, car.getId());
        for (CommonPojo pojo: files) {
            deleteFile(context, pojo);
        }
    }

}
