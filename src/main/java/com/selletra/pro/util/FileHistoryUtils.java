/*
 * Builds the list of history files shown to the user. It collects the files in each subdirectory
 * of the log directory, optionally keeping only subdirectories whose names start with a car tag.
 * It sorts them newest first and inserts a date separator before each new day. When the current
 * variant shows ads, it also inserts an ad entry after the first separator.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.monetization.variants.VariantsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class FileHistoryUtils {

    private static String LOG_TAG = FileHistoryUtils.class.getSimpleName();

    public static ArrayList<HistoryListItem> loadFiles(final Context context, final String car_tag) {
        ArrayList<HistoryListItem> result = new ArrayList<HistoryListItem>();

        try {
            final File path = new File(FileManager.getLogDirNames(context));
            File[] logDirs = path.listFiles();
            if (logDirs != null)
                for (File f : logDirs) {
                    // A null or empty car_tag disables filtering; otherwise a subdirectory is kept
                    // only if its name begins with the tag.
                    if (car_tag != null && car_tag.length() >= 1
                            && !f.getName().startsWith(car_tag)) {
                        continue;
                    }
                    if (f.isDirectory()) {
                        // fill history files into list.
                        for (File file : f.listFiles()) {
                            // Each entry's key joins the directory and file names with "__"; the
                            // second argument is the directory name up to its first '#', or the
                            // whole name if it has no '#'.
                            result.add(new HistoryListItem(f.getName() + "__"
                                    + file.getName(), f.getName().split("#", 2)[0],
                                    file.getName(), file.getAbsolutePath()));
                        }
                    }
                }
        } catch (IOException e) {
            // Any failure while reporting the error is swallowed, and the method goes on to return
            // whatever entries were collected before the exception.
            try {
                Logger.error(context, LOG_TAG, "Failed to load history files", e);
                Toast.makeText(context, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
            }catch (Exception e2){};
        }
        Collections.sort(result, new Comparator<HistoryListItem>() {
            @Override
            public int compare(HistoryListItem s, HistoryListItem s1) {
                final long date = s.getTime();
                final long date1 = s1.getTime();
                // The comparison is reversed, so later times come first; for example, times 200
                // and 100 are ordered 200, 100.
                return date == date1 ? 0 : date < date1 ? 1 : -1;
            }
        });
        
        // insert dates delimiters
        final ArrayList<HistoryListItem>  newresult = new ArrayList<HistoryListItem>();
        // Holds the calendar of the first item of the current day; a separator is added whenever
        // the next item differs in year or day-of-year.
        GregorianCalendar date = null;
        int counter=0;
        for (HistoryListItem item : result) {
            final GregorianCalendar filedate = new GregorianCalendar();
            filedate.setTimeInMillis(item.getTime());
            final int fileYear = filedate.get(GregorianCalendar.YEAR);
            final int fileDay  = filedate.get(GregorianCalendar.DAY_OF_YEAR);
            if( date == null || date.get(GregorianCalendar.YEAR)!=fileYear || date.get(GregorianCalendar.DAY_OF_YEAR)!=fileDay )
            {
                date = filedate;
                // add separator item for the new day
                newresult.add(new HistoryListItem(OBDCardoctorApplication.getFormatedDate(date.getTime() ), "sp", date+""));
            }
            // counter reaches 1 only on the first item, so at most one ad entry is added, right
            // after the first separator. For example, two files from day A and one from day B
            // give: separator A, ad, file, file, separator B, file.
            if( ++counter==1 && VariantsHelper.getCurrentVariant().isAds() ) {
                newresult.add(new HistoryListItem(OBDCardoctorApplication.getFormatedDate(date.getTime() ), "ads", date+""));
            }
            newresult.add(item);
        }

        return newresult;
    }

}
