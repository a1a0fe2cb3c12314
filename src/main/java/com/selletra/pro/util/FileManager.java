/*
 * Builds paths inside the app's external storage folder, and reads, writes and parses the files
 * kept there: trip and command logs, ECU descriptions, self-diagnosis items, widget settings and
 * speed files. Most paths start from getDirFullName, which throws IOException when external
 * storage is not mounted, and most sit under the "/files" root from getRootDirFullName.
 * updateFileManager is the startup step. It runs a one-time migration copy guarded by a
 * preferences flag, renames log folders into the "base#name" form, then copies from assets any ECU
 * description folders that storage lacks. Log file names carry trip data, which the getTrip and
 * getWay helpers slice out of the name.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.gui.activity.users_self_diag.USDItem;
import com.selletra.pro.gui.activity.users_self_diag.actions.USDAction;
import com.selletra.pro.service.Journal;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the class keeps no state between calls; callers read the folder and
 * suffix constants directly.
 */
public class FileManager {

    private static final String SELF_DIAG_ACTIONS = "/actions";
    private static final String SELF_DIAG_ITEM = "/item";
    /**
     * SELF_DIAG_KEY ends with a slash and SELF_DIAG_ITEM begins with one, so joined paths look
     * like ".../files/self_diag//item"; java.io.File collapses the doubled separator.
     */
    private static final String SELF_DIAG_KEY = "/self_diag/";
    public static final String FOLDER_DEBUG_LOGS = "debug_logs";
    public static final String FOLDER_LOGS = "logs";
    /**
     * The folder name contains a space; getDescFileByNameLog builds the same "temp files" name by
     * text replacement instead of using this constant.
     */
    public static final String FOLDER_TEMP_FILE = "temp files";
    private static final String FOLDER_WIDGET_CMD_COMBINS = "configuredWidgets";
    public static final String FILE_SCHEDULED_OBD_CMDS            = "selectedOBDCmds";
    public static final String FILE_SCHEDULED_SET_CMD_HISTORY = "scheduledSetCmdHistory";

    public static final String FOLDER_CMD_COMBINS = "configuredCmdCombins";

    /**
     * Placed under the "/log" root from getLogRootDirFullName, not under the "logs" folder inside
     * "/files".
     */
    public static final String LOG_DIR_NAME = "obd_car_doctor_log";

    public static final String PREFERENCES_DINAMYC_FILE_SUFFIX = "1";
    public static final String PREFERENCES_INIT_FILE_SUFFIX = "0";
    public static final String PREFERENCES_SWITCHER_FILE_SUFFIX = "8";
    public static final String PREFERENCES_TROUBLECODES_FILE_SUFFIX = "5";

    /**
     * String.replace swaps every occurrence of "files", so "/x/files/logs/a.csv" becomes "/x/temp
     * files/logs/a.csv", and a later "files" in a folder or file name is changed as well. Only the
     * parent folders are created, never the file itself, and the context is not read.
     */
    public static File getDescFileByNameLog(String fileNameDescription, Context context) {
        String temp = fileNameDescription.replace("files", "temp files");
        Log.d("cashed files", temp);
        File f = new File(temp);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    /**
     * Works like getDescFileByNameLog but maps into "cashed files", e.g. "/x/files/logs/a.csv"
     * becomes "/x/cashed files/logs/a.csv"; nothing is created but the parent folders.
     */
    public static File getCashedFileByNameLog(String fileNameDescription, Context context) {
        String temp = fileNameDescription.replace("files", "cashed files");
        File f = new File(temp);
        Log.d("cashed files", temp);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    public static File getCmdLogFile(String fileNameDescription, Context context) throws IOException {
        File file;
        // Names take the form "folder__file": "way#Home__12 60.csv" maps to logs/way#Home/12
        // 60.csv, and any part after a second "__" is dropped.
        String[] filePath = fileNameDescription.split("__");
        // Without "__", the split yields a single element; the error is logged and the whole name
        // is used directly under the logs folder.
        if (filePath.length < 2) {
            Logger.error(context, "FileManager ", fileNameDescription + " not find __", new Exception("getCmdLogFile"));
            file = new File(getLogDirNames(context) + "/" + filePath[0]);
        } else {
            file = new File(getLogDirNames(context) + "/" + filePath[0] + "/" + filePath[1]);
        }
        return file;
    }

    public static String getDebugLogDirFullName(Context context) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_DEBUG_LOGS;
    }

    public static String getTempFilesDirFullName(Context context) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_TEMP_FILE;
    }

    /**
     * Unlike getTempFilesDirFullName, which resolves to ".../files/temp files", this sits one
     * level up at ".../temp files", beside the "files" root.
     */
    public static String getRootTempFilesDirFullName(Context context) throws IOException {
        return getDirFullName(context) + "/" + FOLDER_TEMP_FILE;
    }

    public static File getOBDCarDoctorLogDirectory(Context ctx, Logger.LogTypes logType) throws IOException {
        return new File(getOBDCarDoctorLogDirectoryPath(ctx, logType));
    }

    public static String getOBDCarDoctorLogDirectoryPath(Context ctx, Logger.LogTypes logType) throws IOException {
        String path;
        // A null type gives the base log folder; TYPE_RAW adds "/raw", TYPE_DB adds "/db", and
        // every other type falls to "/dev".
        if (logType == null) {
            path = getLogRootDirFullName(ctx) + "/" + LOG_DIR_NAME;
        } else {
            switch (logType) {
                case TYPE_RAW:
                    path = getLogRootDirFullName(ctx) + "/" + LOG_DIR_NAME + "/raw";
                    break;
                case TYPE_DB:
                    path = getLogRootDirFullName(ctx) + "/" + LOG_DIR_NAME + "/db";
                    break;
                default:
                    path = getLogRootDirFullName(ctx) + "/" + LOG_DIR_NAME + "/dev";
            }
        }
        return path;
    }

    /**
     * Returns the names of the subfolders of files/desc_ECU and skips plain files; when the folder
     * is missing, it is created and the list comes back empty.
     */
    public static ArrayList<String> getListEcuName(Context context) throws IOException {
        File dir = new File(getRootDirFullName(context) + "/desc_ECU/");
        ArrayList<String> ecusName = new ArrayList<String>();
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            for (File item : dir.listFiles()) {
                if (item.isDirectory()) {
                    ecusName.add(item.getName());
                }
            }
        }
        return ecusName;
    }

    public static File getFolderEcuByName(Context context, String ecuName) throws IOException {
        File file = new File(getRootDirFullName(context) + "/desc_ECU/" + ecuName);
        // Returns null rather than a File when the path is absent or is a plain file, so callers
        // must check before use.
        if (!(file.exists() && file.isDirectory())) {
            file = null;
        }
        return file;
    }
    /**
     * Creates the speed folder and an empty file when they are absent, so an existing file is
     * returned as is and never truncated.
     */
    public static File getSpeedFile(Context context, String fileName) throws IOException {
        File speedDir = new File(getRootDirFullName(context) + "/speed/");
        if (!speedDir.exists() || !speedDir.isDirectory()) {
            speedDir.mkdirs();
        }
        File file = new File(speedDir.getAbsolutePath() + "/" + fileName);
        if (!file.exists()) {
             file.createNewFile();
        }
        return file;
    }
    public static File getWidgetsSettingsFolder(Context context) throws IOException {
        File widgetsSettingsFolder = new File(getRootDirFullName(context) + "/widgetsSettings/");
        if (!widgetsSettingsFolder.exists() || !widgetsSettingsFolder.isDirectory()) {
            widgetsSettingsFolder.mkdirs();
        }
        return widgetsSettingsFolder;
    }
    public static File[] getWidgetsSettingsFiles(Context context) throws IOException {
        // File.listFiles returns null when the folder cannot be listed, and that null is passed
        // straight to the caller.
        return getWidgetsSettingsFolder(context).listFiles();
    }
    // copies every ECU description from assets that is not yet on storage
    private static void addDefListEcu(Context context) throws IOException {
        List<String> saved = getListEcuName(context);
        String[] prepared = context.getAssets().list("desc_ECU");
        for (String prepECUDir : prepared) {
            Log.i("FileManager", "total " + prepECUDir);
            // Folders are matched by name only, so an ECU folder already on storage is never
            // refreshed, even when its asset files differ.
            if (!saved.contains(prepECUDir)) {
                // A failure while copying one ECU is swallowed so the rest still copy; the "need
                // add" log line is written whether or not the copy worked.
                try {
                    copyFromAssets(context, prepECUDir);
                } catch (Exception e) {
                }
                Log.e("FileManager", "need add " + prepECUDir);
            }
        }
    }

    // creates the ECU directory and copies its asset files into it
    private static void copyFromAssets(Context ctx, String name) throws IOException {

        File dir = new File(getRootDirFullName(ctx) + "/desc_ECU/" + name + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each asset file is copied on its own, and an exception on one file is swallowed so the
        // others still reach storage.
        String[] prepared = ctx.getAssets().list("desc_ECU/" + name);
        for (String fileName : prepared) {
            try {
                InputStream is = ctx.getAssets().open("desc_ECU/" + name + "/" + fileName);
                File outFile = new File(dir, fileName);
                // FileOutputStream truncates an existing file, so a copy replaces any earlier
                // content of the same name.
                FileOutputStream out = new FileOutputStream(outFile);
                copyFile(is, out);
                is.close();
                out.flush();
                out.close();
            } catch (Exception e) {
            }
        }
    }

    public static void updateFileManager(Context context) throws IOException {
        try {
            // The flag is set only after a copy with no IOException, so a failed migration is
            // tried again on the next call. The source is the old nested
            // "files/Android/data/<package>" tree inside the storage folder.
            if (!SharedPreferencesManager.isMigrationDone(context)) {
                copyFilesFromDirToDir(
                        getDirFullName(context) + "/files/Android/data/" + context.getPackageName(),
                        getDirFullName(context),
                        context
                );
            }
            // Exceptions from the migration and the renaming are printed and swallowed here, so
            // addDefListEcu below still runs; only its own IOException reaches the caller.
            prepareNameFolder(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileManager.addDefListEcu(context);
    }

    private static void prepareNameFolder(Context ctx) throws IOException {
        File dir = new File(getLogDirNames(ctx));
        // When the logs folder is missing, listFiles returns null, and the exception from the loop
        // is caught in updateFileManager.
        for (File f : dir.listFiles()) {
            // A name starting with "#" loses everything up to the first "#", so "#trip" becomes
            // "trip". On the next call, that name has no "#" and gets the WAY base prefix. Names
            // with "#" elsewhere are left alone.
            if (f.getName().startsWith("#")) {
                f.renameTo(new File(f.getParent() + "/" + f.getName().split("#", 2)[1]));
            } else if (!f.getName().contains("#")) {
                // Prefixes plain folders with the WAY base folder and "#", the "base#name" form
                // that getLogFullName and getWayName expect.
                f.renameTo(new File(f.getParent() + "/" + Journal.FileType.WAY.getBaseDir() + "#" + f.getName()));
            }

        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, so
     * the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Writes the item with Java serialization to files/self_diag//item/name and replaces any
     * earlier file of that name. An IOException, including unmounted storage, is printed and
     * nothing is saved.
     */
    public static void saveUSDFile(Context ctx, USDItem item, String name) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            File file = new File(getRootDirFullName(ctx) + SELF_DIAG_KEY + SELF_DIAG_ITEM + "/" + name);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            os.writeObject(item);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally covers the path where writeObject threw before the closes
            // in the try block ran.
            if (os != null) try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, including a stored object that is not a USDItem (ClassCastException), is
     * printed and yields null instead of an exception.
     */
    private static Object getItem(String fileStr) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        USDItem item = null;
        try {
            fis = new FileInputStream(fileStr);
            is = new ObjectInputStream(fis);
            item = (USDItem) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) try {
                is.close();
            } catch (Exception e) {
            }
            if (fis != null) try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return item;
    }

    /**
     * Reads every file in the item folder as a USDItem and skips those that come back null. A
     * missing folder gives an empty list, and the order follows File.list, which is not
     * guaranteed.
     */
    public static List<USDItem> getUSDItems(Context ctx) {
        List<USDItem> result = new ArrayList<>();
        try {
            File file = new File(getRootDirFullName(ctx) + SELF_DIAG_KEY + SELF_DIAG_ITEM);
            if (file.list() != null && file.list().length > 0) {
                for (String itemName : file.list()) {
                    try {
                        USDItem item = (USDItem) getItem(file + "/" + itemName);
                        if (item != null) {
                            result.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Map<Integer, List<USDAction>> getAllUSDActions(Context ctx) {
        Map<Integer, List<USDAction>> result = new HashMap<>();
        return result;
    }

    public static void addUSDAction(Context ctx, USDAction action, USDItem.ActionsType type) {
    }

    /**
     * All "/files" paths in this class, such as logs, desc_ECU and self_diag, hang off this root.
     */
    public static String getRootDirFullName(Context context) throws IOException {
        return getDirFullName(context) + "/files";
    }

    public static String getLogRootDirFullName(Context context) throws IOException {
        return getDirFullName(context) + "/log";
    }

    public static String getImageCachedRootDirFullName(Context context) throws IOException {
        return getDirFullName(context) + "/ad";
    }

    public static String getDirFullName(Context context) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The parent of getExternalFilesDir(null) is the app's external folder that holds
            // "files", so "/files", "/log" and "/ad" become siblings inside it.
            return context.getExternalFilesDir(null).getParent();
        } else {
            // Any state other than MEDIA_MOUNTED, including a read-only mount, ends in this
            // exception, and every path builder that calls this method passes it on.
            throw new IOException("SD-card is not in read/write state or not mounted!");
        }
    }

    public static String getRootPackageName(Context context) throws IOException {
        //TODO getExternalStorageDirectory deprecated
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Builds the package folder from the external storage root and the package name
            // instead of from getExternalFilesDir.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
        } else {
            throw new IOException("SD-card is not in read/write state or not mounted!");
        }
    }

    /**
     * @param fileName - file name without directory path
     * @param dir - base directory name put before the "#" separator
     * @return full file name with path "getRootDirFullName()/logs/dir#fileName"
     * @throws IOException
     */
    public static String getLogFullName(Context context, String fileName, String dir) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_LOGS + "/" + dir + "#" + fileName;
    }

    public static String getLogDirNames(Context context) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_LOGS;
    }

    //return getRootDirFullName() + "/configuredCmdCombins"
    public static String getCmdCombinsDirFullName(Context context) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_CMD_COMBINS;
    }

    public static String getCmdWidgetDirFullName(Context context) throws IOException {
        return getRootDirFullName(context) + "/" + FOLDER_WIDGET_CMD_COMBINS;
    }

    /**
     * Returns only the body that follows the header. The header is closed by the second line
     * starting with "*****". Lines "*****", "meta", "*****", "a", "b" give "a\nb\n". The line that
     * brings the count to two is dropped, and later "*****" lines are kept as body.
     */
    public static String readHistoryFile(Context context, String fileName) throws IOException {
        FileInputStream fis = null;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            // A name without "__" makes index 1 throw ArrayIndexOutOfBoundsException. It is caught
            // below and logged, and the method returns whatever text was gathered, often an empty
            // string.
            String filePath = FileManager.getLogDirNames(context.getApplicationContext()) + "/" + fileName.split("__")[0] + "/" + fileName.split("__")[1];
            fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            // Чтение файла по строкам. Каждая новая строка записывается
            // в переменную line. Чтение окончено, когда line = null.
            String line;

            int metaInfoSepCount = 0;
            boolean giBody = false;
            while ((line = reader.readLine()) != null) {
                if (giBody) {
                    result.append(line).append("\n");
                } else {
                    if (line.startsWith("*****")) {
                        ++metaInfoSepCount;
                    }
                    if (metaInfoSepCount == 2) {
                        giBody = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("YYYYYYYYY", "aaaaaaaaaaaaa" + e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return result.toString();
    }

    public static String readHistoryFileV2(Context context, String fileName) throws IOException {
        String fileReadResult;
        // An unreadable file or one with no version tag gives 0, so it takes the header-stripping
        // reader; version 5 and above returns every line.
        int fileVersion = getFileVersion(context, fileName);
        if (fileVersion < 5) {
            fileReadResult = readHistoryFile(context, fileName);
        } else {
            fileReadResult = readHistoryFileAll(context, fileName);
        }
        return fileReadResult;
    }

    public static int getFileVersion(Context context, String fileName) throws IOException {
        FileInputStream fis = null;
        BufferedReader reader = null;
        int result = 0;
        try {
            String filePath = FileManager.getLogDirNames(context.getApplicationContext()) + "/" + fileName.split("__")[0] + "/" + fileName.split("__")[1];
            fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            // Чтение файла по строкам. Каждая новая строка записывается
            // в переменную line. Чтение окончено, когда line = null.
            String line;

            String fileVersion = "0";
            while ((line = reader.readLine()) != null) {
                // contains, not startsWith, so the tag may sit mid-line. Everything after it must
                // parse: "file version:6" gives 6, but "file version: 6" fails parseInt on the
                // space and the method returns 0.
                if (line.contains("file version:")) {
                    fileVersion = line.substring("file version:".length());
                    Log.d("FileManager", "getFileVersion file version [" + fileVersion + "] end");
                    break;
                }
            }
            result = Integer.parseInt(fileVersion);
        } catch (Exception e) {
            Log.e("YYYYYYYYY", "aaaaaaaaaaaaa" + e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return result;
    }

    /**
     * Returns the whole file, header included. readLine strips "\n" or "\r\n" and each line gets
     * "\n" back, so the text always ends with a newline when the file has any lines.
     */
    public static String readHistoryFileAll(Context context, String fileName) throws IOException {
        FileInputStream fis = null;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            String filePath = FileManager.getLogDirNames(context.getApplicationContext()) + "/" + fileName.split("__")[0] + "/" + fileName.split("__")[1];
            fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            // Чтение файла по строкам. Каждая новая строка записывается
            // в переменную line. Чтение окончено, когда line = null.
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (Exception e) {
            Log.e("YYYYYYYYY", "aaaaaaaaaaaaa" + e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return result.toString();
    }

    /**
     * The start time is the number before the first space, else before the first dot, else the
     * whole name: "1234 60.csv" and "1234.csv" both give 1234. A non-numeric prefix throws
     * NumberFormatException to the caller.
     */
    public static long getTripTime(String fileName) {
        return fileName.contains(" ")
                ? Long.valueOf(fileName.substring(0, fileName.indexOf(" ")))
                : fileName.contains(".")
                ? Long.valueOf(fileName.substring(0, fileName.indexOf(".")))
                : Long.valueOf(fileName);
    }

    /**
     * The duration lies between the first space and the first dot: "1234 60.csv" gives 60, "1234
     * 60" gives 60, and a name without a space gives 0. A dot before the space makes substring
     * throw.
     */
    public static long getTripDuration(String fileName) {
        return fileName.contains(" ")
                ? fileName.contains(".")
                ? Long.valueOf(fileName.substring(fileName.indexOf(" ") + 1, fileName.indexOf(".")))
                : Long.valueOf(fileName.substring(fileName.indexOf(" ") + 1))
                : 0L;
    }

    /**
     * The value ends at the first comma after "MAF=", so a comma earlier in the name is ignored.
     */
    public static double getTripMAF(String fileName) {
        // The offset 4 is the length of "MAF=": "MAF=3.2,Distance=9," gives 3.2. With no comma
        // after the tag, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        return fileName.contains("MAF=")
                ? Double.valueOf(fileName.substring(fileName.indexOf("MAF=") + 4, fileName.indexOf(",", fileName.indexOf("MAF="))))
                : 0;
    }

    /**
     * Like getTripMAF, this searches for the comma after the tag; "Distance=12.5,x" gives 12.5.
     * A tag with no comma after it throws StringIndexOutOfBoundsException.
     */
    public static double getTripDistance(String fileName) {
        return fileName.contains("Distance=")
                ? Double.valueOf(fileName.substring(fileName.indexOf("Distance=") + 9, fileName.indexOf(",", fileName.indexOf("Distance="))))
                : 0;
    }

    public static String getIsElectro(String fileName) {
        // The offset 13 is the length of "IsElectroCar="; the value runs to the last dot, so
        // "...IsElectroCar=true.csv" gives the text "true". A name with no tag gives "false", and
        // one with no dot after the tag throws.
        return fileName.contains("IsElectroCar=")
                ? fileName.substring(fileName.indexOf("IsElectroCar=") + 13, fileName.lastIndexOf("."))
                : "false";
    }

    public static long getWayTime(String fileName) {
        return getTripTime(fileName);
    }

    public static long getWayDuration(String fileName) {
        return getTripDuration(fileName);
    }

    @Nullable
    public static String getWayName(final String filePath) {
        String wayName = null;
        try {
            // The folder just above the file names the way: ".../logs/way#Home/1234 60.csv" gives
            // "Home". A path with fewer than two parts or a folder without "#" throws a
            // RuntimeException, which is swallowed, and the method returns null.
            String[] tmpStrings = filePath.split(File.separator);
            String parentFolderName = tmpStrings[tmpStrings.length - 2];
            wayName = parentFolderName.split("#", 2)[1];
        } catch (RuntimeException ex) {
        }
        return wayName;
    }

    public static String[] getWayCommands(String fileName) {
        String commandsStartSeparator = "Commands=";
        // "x Commands=010C,010D.csv" gives ["010C", "010D"]. Without the tag, indexOf returns -1,
        // so the start is 8 (-1 plus the tag length of 9).
        int commandsStart = fileName.indexOf(commandsStartSeparator) + commandsStartSeparator.length();
        int commandsEnd = fileName.indexOf(".csv");
        // A missing ".csv", or one found before the commands start, lets the slice run to the end
        // of the name.
        if (commandsEnd <= commandsStart) {
            commandsEnd = fileName.length();
        }
        return fileName.substring(commandsStart, commandsEnd).split(",");
    }

    /**
     * Deletes depth first, since File.delete fails on a folder that still has entries. The result
     * reflects only the final delete of dir: a missing dir gives false, and a plain file is simply
     * deleted because listFiles returns null.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    boolean b = file.isDirectory() ? deleteDirectory(file) : file.delete();
                    Log.e("file", file.getAbsolutePath() + " " + b);
                }
            }
        }
        return (dir.delete());
    }

    @Nullable
    public static String readFile(String path) {
        StringBuilder textBuilder;
        try {
            // Reads one char at a time through the buffer with the platform default charset; any
            // exception, including a missing file, returns null, and the reader is closed in
            // finally.
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                textBuilder  = new StringBuilder();
                int symbol;
                while ((symbol = br.read()) != -1) {
                    textBuilder.append((char) symbol);
                }

                return textBuilder.toString();
            } finally {
                br.close();
            }
        } catch (Exception e) {}

        return null;
    }

    /**
     * Parses the version from text already in memory. The value runs from the tag to the next
     * "\n": "file version:6\n" gives 6. A null or unparsable value gives 0, but a tag with no
     * newline after it makes substring throw, and that exception is not caught.
     */
    public static int getFileVersion(String fileLines) {
        int fileVersion = 0;
        if (fileLines != null) {
            String fileV = "0";
            int indexFVer = fileLines.indexOf("file version:");
            if (indexFVer != -1) {
                fileV = fileLines.substring(
                        indexFVer + "file version:".length(),
                        fileLines.indexOf("\n", indexFVer)
                );
            }
            try {
                fileVersion = Integer.valueOf(fileV);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return fileVersion;
    }

    @Nullable
    public static String getHeaderValueByTag(@NonNull final String file, @NonNull final String tag) {
        String valueString = null;
        int indexValue = file.indexOf(tag);
        if (indexValue != -1) {
            valueString = file.substring(
                    indexValue + tag.length(),
                    file.indexOf("\n", indexValue)
            );
        }
        return valueString;
    }

    /**
     * The default comes back for a null file or tag, a missing tag, an empty value, or a value
     * that Long.valueOf rejects: "trip:42\n" with tag "trip:" gives 42.
     */
    public static long getHeaderValueByTag(String file, String tag, long defaultValue) {
        long value = defaultValue;
        if (file != null && tag != null) {
            String valueString = getHeaderValueByTag(file, tag);
            if (valueString != null && !valueString.isEmpty()) {
                try {
                    value = Long.valueOf(valueString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static void copyFilesFromDirToDir(String source, String destination, Context context) {
        File srcDir = new File(source);
        File destDir = new File(destination);

            try {
                // With an empty source string, nothing is copied, yet the migration flag below is
                // still set.
                if (!source.isEmpty()) {
                    FileUtils.copyDirectory(srcDir, destDir);
                    // In the migration call, the source lies inside destination/files/Android, so
                    // this delete removes the old nested tree once its contents have been copied
                    // up one level.
                    FileUtils.deleteDirectory(new File(destination + "/files/Android/"));
                }
                // Reached only when no IOException was thrown, so a failed copy or delete leaves
                // the flag unset and updateFileManager repeats the migration next time.
                SharedPreferencesManager.setMigrationDone(context, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

}
