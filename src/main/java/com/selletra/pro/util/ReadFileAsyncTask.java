/*
 * Loads a semicolon-separated history log in the background and turns it into chart line data
 * sets, one per series id found in the file. The file to read and whether values are converted
 * come from static fields of OBDDataHistoryFragmentActivity (fileType, fileName, fileDesc), so
 * those must be set before the task runs. Each line "time;id;value" becomes an Entry whose x is
 * the time within its day and whose y is the value, unit-converted unless the file belongs to an
 * electric car. load() is the entry point: it starts the task, or replays a finished result or an
 * in-progress start to a newly bound listener, which is notified once and then released.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.github.mikephil.charting.data.Entry;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadFileAsyncTask extends AsyncTask<Context, Void, List<MyLineDataSet>> {

    private static final float SCALE_RATE = 1000;
    private static final float MIDDLE_VALUE_SCALE_RATE = 1.7f;
    public static final int MAX_EXPENSES_VALUE = 100;
    private static final int DAY_LENGTH = 24 * 60 * 60 * 1000;

    private ArrayList<HistoryElement> historyElements;
    @Nullable
    private ReadFileListener readFileListener;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; load() uses it to tell a running
     * task from one that has not started.
     */
    private boolean isLoading;
    /**
     * Last delivered result, kept so later load() calls can hand it over without reading the file
     * again; null before a result and reset on cancel.
     */
    private List<MyLineDataSet> myLineDataSets;

    public ReadFileAsyncTask(ArrayList<HistoryElement> historyElements) {
        this.historyElements = historyElements;
    }

    @Override
    protected List<MyLineDataSet> doInBackground(Context... params) {
        // Only the first Context is used, and it is needed only to resolve the cached file in
        // economy mode.
        Map<String, List<Entry>> seriesMap = parseChartFile(params[0]);

        return prepareDataSets(seriesMap);
    }

    @NonNull
    private List<MyLineDataSet> prepareDataSets(@NonNull Map<String, List<Entry>> seriesMap) {
        List<MyLineDataSet> dataSets = new ArrayList<>();

        for (Map.Entry<String, List<Entry>> mapEntry : seriesMap.entrySet()) {
            prepareDataSetForEntry(dataSets, mapEntry.getKey(), mapEntry.getValue());
            // Cancellation is checked after each series, so a cancelled run returns only the data
            // sets built so far, which AsyncTask then routes to onCancelled rather than
            // onPostExecute.
            if (isCancelled()) break;
        }

        return dataSets;
    }

    @NonNull
    private Map<String, List<Entry>> parseChartFile(Context context) {
        Map<String, List<Entry>> seriesMap = new HashMap<>();

        LineNumberReader lnr = null;
        try {
            lnr = getLineNumberReader(context);

            parseFileLines(seriesMap, lnr);
        } catch (IOException e) {
            Log.i("Activity", "exception: " + e.getMessage());
        } finally {
            try {
                if (lnr != null) {
                    lnr.close();
                }
            } catch (IOException e) {
            }
        }
        return seriesMap;
    }

    private void prepareDataSetForEntry(@NonNull List<MyLineDataSet> dataSets, @NonNull String id, @NonNull List<Entry> entries) {
        // Starts at the most negative float, so a series with only negative values still finds
        // its real maximum.
        float maxValue = -Float.MAX_VALUE;
        float minValue = Float.MAX_VALUE;
        ArrayList<Entry> badData = new ArrayList<>();
        // A series with more than 20 points loses its first point when that point's y is exactly
        // 0; for example, 21 points starting at y = 0 leave 20, while 20 points starting at 0 are
        // kept whole.
        if (entries.size() > 20 && entries.get(0).getY() == 0) {
        entries.remove(0);
        }
        // Recounted after NaN points are removed, so a series made only of NaN points yields no
        // data set.
        int valuesCount = entries.size();

        for (Entry entry : entries) {
            if (Float.isNaN(entry.getX()) || Float.isNaN(entry.getY())) {
                badData.add(entry);
            }
        }
        entries.removeAll(badData);
        valuesCount = entries.size();
        for (Entry entry : entries) {
            if (Float.isNaN(entry.getX()) || Float.isNaN(entry.getY())) {
                entries.remove(entry);
            }
            float y = entry.getY();
            // Values of ids beginning with "0#" are capped at MAX_EXPENSES_VALUE before min and
            // max are taken, so a point of 140 is stored and counted as 100.
            if (y > MAX_EXPENSES_VALUE && id.startsWith("0#")) {
                y = MAX_EXPENSES_VALUE;
                entry.setY(y);
            }
            if (y > maxValue) {
                maxValue = y;
            }
            if (y < minValue) {
                minValue = y;
            }
        }

        // Series left empty are dropped here, including ones created for lines whose numbers
        // failed to parse.
        if (!isCancelled() && valuesCount > 0) {
            String label = getLabel(id);

            MyLineDataSet lineDataSet = new MyLineDataSet(entries, label, new Multiplier(minValue, maxValue));

            lineDataSet.setId(id);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(1);

            dataSets.add(lineDataSet);
        }
    }

    private String getLabel(String id) {
        String label = id;

        // The first HistoryElement whose command id matches supplies the name; with no match the
        // raw id is the label.
        for (HistoryElement historyElement : historyElements) {
            if (historyElement.getCmdID().equals(id)) {
                label = historyElement.getCmdName();
                break;
            }
        }
        return label;
    }

    @NonNull
    private LineNumberReader getLineNumberReader(Context context) throws FileNotFoundException {
        FileInputStream fis;
        // Economy logs are looked up through FileManager using the context; every other type
        // treats fileName as a direct file path.
        if (Journal.FileType.ECONOMY.equals(OBDDataHistoryFragmentActivity.fileType)) {
            fis = new FileInputStream(FileManager.getCashedFileByNameLog(OBDDataHistoryFragmentActivity.fileName, context));
        } else {
            fis = new FileInputStream(OBDDataHistoryFragmentActivity.fileName);
        }
        return new LineNumberReader(new InputStreamReader(fis));
    }

    private void parseFileLines(@NonNull Map<String, List<Entry>> seriesMap, LineNumberReader lnr) throws IOException {
        String line;
        while ((line = lnr.readLine()) != null) {
            if (isCancelled()) break;

            try {
                String[] split = line.split(";");
                // Lines without exactly three fields are skipped silently; the series is created
                // before the numbers are parsed, so a line with a bad number can leave an empty
                // series behind.
                if (split.length == 3) {
                    String id = split[1];
                    if (!seriesMap.keySet().contains(id)) {
                        seriesMap.put(id, new ArrayList<Entry>());
                    }
                    List<Entry> xySeries = seriesMap.get(id);
                    if (xySeries != null) {
                        // Only the time of day is kept: a timestamp of 90,000,000 ms gives
                        // 90,000,000 % 86,400,000 = 3,600,000, one hour into the day.
                        long time = Long.parseLong(split[0]) % DAY_LENGTH;
                        float value = Float.parseFloat(split[2]);
                        float convertedValue;
                        // Values are passed through unchanged only when fileDesc exists and marks
                        // an electric car; otherwise they go through MetricsUnitConverter.
                        if (OBDDataHistoryFragmentActivity.fileDesc != null) {
                            if (OBDDataHistoryFragmentActivity.fileDesc.isElectroCar) {
                                convertedValue = value;
                            } else {
                                convertedValue = (float) MetricsUnitConverter.convert(value, id, 6);
                            }
                        } else {
                            convertedValue = (float) MetricsUnitConverter.convert(value, id, 6);
                        }

                        xySeries.add(new Entry(time, convertedValue));
                    }
                }
            } catch (NumberFormatException e) {
                // A malformed number only drops this line; reading goes on with the next one.
                Log.e("NumberFormatException", e.getMessage());
            }
        }
    }

    /**
     * The listener is bound before anything else so every branch below reports to it; if the task
     * was cancelled, nothing is called.
     */
    public void load(Context context, ReadFileListener listener) {
        this.readFileListener = listener;

        if (isLoading()) {
            // Calling onPreExecute again re-sends onStart to the new listener while the background
            // work keeps running.
            onPreExecute();
        } else if (!isCancelled()) {
            if (myLineDataSets != null) {
                // A cached result is delivered at once, and the listener is unbound afterwards.
                onPostExecute(myLineDataSets);
            } else {
                // An AsyncTask can be executed only once, so this branch is reached only while no
                // result is cached and the task has not started.
                this.execute(context);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        isLoading = true;
        if (readFileListener != null) {
            readFileListener.onStart();
        }
    }

    @Override
    protected void onCancelled() {
        isLoading = false;
        // The cached result is cleared, so a cancelled task never hands data to a later listener.
        myLineDataSets = null;
        if (readFileListener != null) {
            readFileListener.onCancel();

            unbindListener();
        }
    }

    @Override
    protected void onPostExecute(List<MyLineDataSet> myLineDataSets) {
        this.myLineDataSets = myLineDataSets;
        isLoading = false;
        if (readFileListener != null) {
            readFileListener.onResult(myLineDataSets);

            unbindListener();
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void unbindListener() {
        readFileListener = null;
    }

    public interface ReadFileListener {
        void onStart();

        void onResult(List<MyLineDataSet> myLineDataSets);

        void onCancel();
    }
}
