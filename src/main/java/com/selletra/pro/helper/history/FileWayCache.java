/*
 * Builds a serialized summary of one recorded log file and returns the file it was written to.
 * getDescFile reads an optional header between a line containing "***" and a line "*****", passing
 * each "key:value" pair to putDescValue. It then reads "time;id;value[;extra]" rows into
 * per-command HistoryElement objects and the GPS element, tracking the earliest and latest time.
 * For ECONOMY files the element set is rebuilt from the economy commands plus speed and MAF, and
 * createEconomyValues derives each row's values. Finally the source file may be renamed to a
 * start-time-and-duration name, and the HistoryFileDesc is serialized beside it.
 */
package com.selletra.pro.helper.history;

import android.content.Context;

import com.selletra.pro.R;
import com.selletra.pro.command.virtual.HistorySupportFuelEconomy;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.SupportVirtualCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.CarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileWayCache {

    /**
     * Single shared instance; numberElement lives on it, so each getDescFile call resets it and
     * putDescValue increments it while numbering the header's cmdDesc entries.
     */
    private final static FileWayCache fileWayCache = new FileWayCache();
    private int numberElement;

    private FileWayCache() {
    }

    public static FileWayCache getInstance() {
        return fileWayCache;
    }

    /**
     * Returns an existing desc file untouched unless isRecreate is set, and returns null when the
     * source file is empty. I/O errors are printed rather than thrown, and the desc file reference
     * is still returned, so it may point to a file that was not written.
     */
    public File getDescFile(String hostFileNamePath, Context context, Journal.FileType fileType, boolean isRecreate) {

        // Header cmdDesc elements get positions 0, 1, 2 in header order.
        numberElement = 0;
        File descFile = FileManager.getDescFileByNameLog(hostFileNamePath, context);
        if (descFile.exists()) {
            if (isRecreate) {
                // Deleting first makes the summary below be rebuilt and written fresh rather than
                // reused.
                descFile.delete();
                descFile = FileManager.getDescFileByNameLog(hostFileNamePath, context);
            } else {
                return descFile;
            }
        }
        LineNumberReader br = null;
        File originalFile = new File(hostFileNamePath);
        String line;
        // Starting at Long.MAX_VALUE and 0 lets the first row set both; with no data rows
        // timeStart stays Long.MAX_VALUE and timeStop stays 0.
        long timeStart = Long.MAX_VALUE;
        long timeStop = 0;
        HistoryFileDesc fileDesc;
        HashMap<String, HistoryElement> mapElement = new HashMap<>();
        long default_car_id = CarUtils.getDefaultCarId(context);
        SupportVirtualCommand spvc = null;
        FileOutputStream fostream = null;
        OutputStreamWriter out = null;
        try {
            br = new LineNumberReader(new FileReader(originalFile));
            // An empty source file makes this method return null.
            if ((line = br.readLine()) != null) {
                fileDesc = new HistoryFileDesc();
                // The header sits between a line containing "***" and a line exactly "*****". If
                // the header is not closed, the header loop stops at end of file.
                if (line != null && line.contains("***")) {
                    while ((line = br.readLine()) != null && !line.equals("*****")) {
                        // Only the text between the first and second colon is used as the value,
                        // so a header value containing ":" is cut short.
                        String[] split = line.split(":");
                        if (split.length>1) {
                            putDescValue(split[0], split[1], fileDesc, mapElement, default_car_id);
                        }
                    }
                }

                // For economy logs the header's element list is discarded; elements come from the
                // economy commands that spvc can resolve, numbered from 0, with speed and MAF
                // appended as the last two positions.
                if (Journal.FileType.ECONOMY.equals(fileType)) {
                    HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.setElectro(Economy.getInstance().isElectro());
                    spvc = new SupportVirtualCommand(null, context, true);
                    int i = 0;
                    mapElement.clear();
                    for (String name : Economy.getInstance().list(null)) {
                        if (spvc.getBase(name) != null) {
                            mapElement.put(name, new HistoryElement(name, spvc.getBase(name).getDesc(), i++));
                        }
                    }
                    mapElement.put(VirtualData.SPEED.getObdKey(), new HistoryElement(VirtualData.SPEED.getObdKey(), context.getString(R.string.speed), i++));
                    mapElement.put(VirtualData.MAF.getObdKey(), new HistoryElement(VirtualData.MAF.getObdKey(), context.getString(R.string.MAF), i++));
                }
                if (Journal.FileType.ECONOMY.equals(fileType)) {
                    // The cache file is written only when it does not exist yet; otherwise out
                    // stays null and every write below is skipped.
                    File cashedFile = FileManager.getCashedFileByNameLog(hostFileNamePath, context);
                    if (!cashedFile.exists()) {
                        fostream = new FileOutputStream(cashedFile);
                        out = new OutputStreamWriter(fostream);
                    }
                }

                // Data rows also end at a "*****" line; rows with fewer than three ";" fields are
                // ignored.
                while ((line = br.readLine()) != null && !line.equals("*****")) {
                    String[] split = line.split(";");
                    if (split.length > 2) {
                        // The first field must parse as a long; a NumberFormatException is not
                        // caught here and leaves the method, though the finally block still closes
                        // the streams.
                        long time = Long.valueOf(split[0]);
                        // Every row with three or more fields widens the time range, including gps
                        // rows and rows with unknown ids.
                        if (time < timeStart) {
                            timeStart = time;
                        }
                        if (time > timeStop) {
                            timeStop = time;
                        }
                        // GPS rows feed fileDesc.elementGps, which putDescValue creates from the
                        // header's "gps" entry, and are copied to the cache unchanged.
                        if (split[1].equals("gps") && split.length > 2) {
                            fileDesc.elementGps.addValue(split[0], split[2]);
                            if (Journal.FileType.ECONOMY.equals(fileType) && out != null) {
                                out.write(line + "\n");
                            }
                            continue;
                        }
                        if (mapElement.containsKey(split[1])) {
                            // For economy rows the id only decides whether the row counts; the
                            // values come from the fourth field, which holds MAF and speed, and
                            // rows without it are skipped.
                            if (Journal.FileType.ECONOMY.equals(fileType)) {
                                if (split.length > 3)
                                    createEconomyValues(split[3], split[0], mapElement, spvc, out);
                            } else
                                mapElement.get(split[1]).addValue(split[0], split[2]);
                        } else {
                            // Rows whose id is not a known element are logged and dropped.
                            Logger.error(context, "GeneralInfo", mapElement.keySet() + ":" + split[1]);
                        }
                    }
                }
                if (Journal.FileType.ECONOMY.equals(fileType)) {
                    // bundle is transient, so its Double entries are copied into the serializable
                    // copy map; the bundle is taken from the command at index 1 of spvc's list.
                    fileDesc.bundle = ((HistorySupportFuelEconomy) spvc.getBase(spvc.getList().get(1).getId())).getBundle();
                    fileDesc.copy.clear();
                    for (String key : fileDesc.bundle.keySet()) {
                        if (fileDesc.bundle.get(key) instanceof Double) {
                            fileDesc.copy.put(key, fileDesc.bundle.getDouble(key));
                        }
                    }

                }
                fileDesc.timeStart = timeStart;
                fileDesc.timeEnd = timeStop;
                // updateValues runs only after all rows are read, so each element's average and
                // capped maximum cover the whole series.
                for (String key : mapElement.keySet()) {
                    mapElement.get(key).updateValues();
                }
                // Order follows HashMap iteration, not the elements' position field.
                fileDesc.listElements = new ArrayList<>();
                for (String key : mapElement.keySet()) {
                    fileDesc.listElements.add(mapElement.get(key));
                }
                String newName = null;
                if (Journal.FileType.ECONOMY.equals(fileType)) {
                    // Economy logs whose path contains "MAF" keep their name. Otherwise the new
                    // name is the directory, the start time, a space, the duration, the economy
                    // suffix and ".csv"; for timeStart 1000 and timeStop 61000 it begins "1000
                    // 60000". A failed rename leaves newName null, and the desc file keeps the
                    // original name.
                    if (!hostFileNamePath.contains("MAF")) {
                        File file = new File(hostFileNamePath);
                        newName = hostFileNamePath.replace(file.getName(), "");
                        newName += String.valueOf(timeStart) + " " + (String.valueOf(timeStop - timeStart)) + HistorySupportFuelEconomy.getEconomyNameFile(context, true);
                        File newFile = new File(newName + ".csv");
                        if (file.renameTo(newFile)) {
                            newName = newFile.getAbsolutePath();
                        } else {
                            newName = null;
                        }
                    }
                } else if (Journal.FileType.WAY.equals(fileType)) {
                    // Way files keep their name when the header name is "SRS", when the path
                    // already passes isWayFileNameValid, or when there are no elements. Among
                    // these, only an SRS file whose name is not already "start duration" is
                    // renamed, to that form with no extension.
                    if ("SRS".equals(fileDesc.name) || HistorySupportFuelEconomy.isWayFileNameValid(hostFileNamePath) || fileDesc.listElements.isEmpty()) {
                        if ("SRS".equals(fileDesc.name) && !isSRSFileNameValid(hostFileNamePath)) {
                            File file = new File(hostFileNamePath);
                            List<String> list = new ArrayList<>();
                            for (HistoryElement h : fileDesc.listElements)
                                list.add(h.getCmdID());
                            newName = hostFileNamePath.replace(file.getName(), "");
                            newName += String.valueOf(timeStart) + " " + (String.valueOf(timeStop - timeStart));
                            File newFile = new File(newName);
                            if (file.renameTo(newFile)) {
                                newName = newFile.getAbsolutePath();
                            } else {
                                newName = null;
                            }
                        }
                    } else {
                        // Remaining way files are renamed to the start time, the duration and a
                        // footer built from the command ids, plus ".csv".
                        File file = new File(hostFileNamePath);
                        List<String> list = new ArrayList<>();
                        for (HistoryElement h : fileDesc.listElements)
                            list.add(h.getCmdID());
                        newName = hostFileNamePath.replace(file.getName(), "");
                        newName += String.valueOf(timeStart) + " " + (String.valueOf(timeStop - timeStart)) + HistorySupportFuelEconomy.getWayCommandsFooter(list);
                        File newFile = new File(newName + ".csv");
                        if (file.renameTo(newFile)) {
                            newName = newFile.getAbsolutePath();
                        } else {
                            newName = null;
                        }
                    }
                }
                // The desc file path follows the renamed source file so the two stay paired.
                if (newName != null) {
                    descFile = FileManager.getDescFileByNameLog(newName, context);
                }
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(descFile));
                oos.writeObject(fileDesc);
                oos.flush();
                oos.close();
            } else {
                descFile = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fostream != null) {
                try {
                    fostream.flush();
                    fostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return descFile;
    }

    /**
     * True only when the file name is exactly two space-separated longs, such as "1000 60000".
     * "1000 60000.csv" fails because "60000.csv" does not parse, and any exception, including one
     * from a name without a space, counts as invalid.
     */
    private boolean isSRSFileNameValid(String hostFileNamePath) {
        boolean isValid = true;
        try {
            String[] strings = new File(hostFileNamePath)
                    .getName().split(" ");
            Long.parseLong(strings[0]);
            Long.parseLong(strings[1]);
            if (strings.length != 2)
                throw new InvalidParameterException();
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Applies one header "key:value" pair to fileDesc or mapElement; unknown keys and "time" are
     * ignored.
     */
    private void putDescValue(String param, String value, HistoryFileDesc fileDesc, HashMap<String, HistoryElement> mapElement, long default_car_id) {
        switch (param) {
            case "time":
                break;
            case "meta-info header":
                // Clearing here drops any cmdDesc elements read before this key.
                mapElement.clear();
                fileDesc.info = value;
                break;
            case "file version":
                fileDesc.version = Integer.parseInt(value);
                break;
            case "app version":
                fileDesc.app_version = value;
                break;
            case "type":
                fileDesc.type = Integer.parseInt(value);
                break;
            case "name":
                fileDesc.name = value;
                break;
            case "gps":
                // The version passed to HistoryElementGPS is whatever "file version" has set so
                // far, so that key must come earlier in the header for GPS rows to be read with
                // the right version; otherwise it is 0.
                fileDesc.gps = Boolean.parseBoolean(value.split(";")[0]);
                fileDesc.elementGps = new HistoryElementGPS(value, fileDesc.version);
                break;
            case "cmdDesc":
                // A value such as "A=Speed;km/h" gives id "A" and name "Speed", with the position
                // taken from numberElement.
                mapElement.put(value.split("=")[0], new HistoryElement(value.split("=")[0], value.split("=")[1].split(";")[0], numberElement++));
                break;
            case "isElectroCar":
                fileDesc.isElectroCar = Boolean.valueOf(value);
                break;
            case "carIdLocal":
                // A carIdLocal that is not a number falls back to the default car id; a header
                // without this key leaves the constructor's carId of 1.
                long carId = default_car_id;
                try {
                    carId = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                fileDesc.carId = carId;
                break;
        }
    }

    /**
     * Expects values in the form "x=maf,y=speed": the first comma-separated pair is MAF and the
     * second is speed, each taken after its "=". It records speed and MAF on their elements. Then,
     * for every element that spvc contains, it computes a derived value from MAF, speed and time
     * and records it with fuelEcoMin false, so near-zero results do not lower the minimum. When
     * out is open, each value is also written to the cache as a "time;id;value" row.
     */
    private void createEconomyValues(String values, String time, HashMap<String, HistoryElement> mapElement, SupportVirtualCommand spvc, OutputStreamWriter out) {
        try {
            double maf = Double.valueOf(values.split(",")[0].split("=")[1]);
            double speed = Double.valueOf(values.split(",")[1].split("=")[1]);
            long realTime = Long.parseLong(time);
            mapElement.get(VirtualData.SPEED.getObdKey()).addValue(realTime, speed);
            mapElement.get(VirtualData.MAF.getObdKey()).addValue(realTime, maf);
            if (out != null) {
                out.write(time + ";" + VirtualData.SPEED.getObdKey() + ";" + speed + "\n");
                out.write(time + ";" + VirtualData.MAF.getObdKey() + ";" + maf + "\n");
            }

            for (String key : mapElement.keySet()) {
                if (spvc.contains(key)) {
                    double value = ((HistorySupportFuelEconomy) spvc
                            .getBase(key))
                            .getResultForHistory(maf, speed, realTime);
                    mapElement.get(key).addValue(realTime, value, false);

                    if (out != null)
                        out.write(time + ";" + spvc.getBase(key).getId() + ";" + value + "\n");
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure abandons the rest of this row after printing it; values
            // already added stay recorded.
            e.printStackTrace();
        }
    }
}
