/*
 * Draws the logged values of the open history file as charts on a Drawer view, with a button that
 * opens a detailed graph screen. onResume takes the Drawer from the layout and calls drawGraph. On
 * a background thread, drawGraph builds one chart item per active element; simpleDraw then reads
 * the log file line by line, averages samples per element through elementSupportForDraw, plots
 * them, and asks the UI thread to redraw after each line. onPause sets isLock and interrupts the
 * thread, which then drops the drawer so the next onResume fetches it again. The file, its
 * elements and its type come from static fields of OBDDataHistoryFragmentActivity.
 */
package com.selletra.pro.gui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryDetailedGraphActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.galtania.chartbuilder.gui.Drawer;
import com.galtania.chartbuilder.gui.Item;
import com.galtania.chartbuilder.util.StyleCollector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OBDDataHistoryGraphFragment extends OBDDataHistoryFragment {
    public final static String LOG_TAG = "OBDDataHistoryGraphActivity";

    /**
     * volatile because the drawing thread reads it while UI-thread lifecycle callbacks set it to
     * null.
     */
    private volatile Drawer drawer;
    /**
     * Keyed by command ID; replaced on each drawGraph run and read by simpleDraw to pick the log
     * lines that belong to a chart.
     */
    private HashMap<String, elementSupportForDraw> supportElements;
    /**
     * Passed to MetricsUnitConverter; set from fileDesc in onResume.
     */
    private int fileVersion;
    Thread myThread;

    /**
     * Pixel width of the chart, used to decide how many samples are averaged per point.
     */
    int widthStChart;

    final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * isEmpty turns false only after a chart is drawn, and isLock is false only between onResume
     * and onPause; if either is true when a run ends, the thread discards the drawer.
     */
    boolean isEmpty = true;

    boolean isLock = true;


    public OBDDataHistoryGraphFragment() {
        supportElements = new HashMap<>();
        fileVersion = 0;
    }

    /**
     * Each call interrupts the previous thread, then starts a new one and keeps it in myThread,
     * so onPause can interrupt it.
     */
    public void drawGraph(List<Integer> listActive) {
        if (myThread != null)
            myThread.interrupt();
        myThread = new Thread("GraphFragment") {
            @Override
            public void run() {
                List<Item> items = new ArrayList<>();
                supportElements = new HashMap<>();
                try {
                    // Delays the start of drawing. An interrupt during the delay ends the thread
                    // before it draws, releasing the drawer if the fragment is paused.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Logger.debug(getContext(), "OBDDataHistoryGraphFragment", e.toString());
                    releaseDrawerIfLocked();
                    return;
                }

                // metrics was filled from the default display in onCreateView.
                drawer.setDisplayMetrics(metrics.scaledDensity);


                widthStChart = drawer.getWidthInPx();

                int curItem = 0;
                for (HistoryElement elem : getListElements()) {
                    // listActive holds positions in listElements; null or empty selects every
                    // element.
                    if (listActive == null || listActive.size() == 0 || listActive.contains(curItem)) {
                        double max, min;
                        // Electric-car files keep their stored values; for other files, values are
                        // converted by command ID and file version, the same conversion simpleDraw
                        // applies to each sample.
                        if (OBDDataHistoryFragmentActivity.fileDesc.isElectroCar == true) {
                            max = elem.getMax_value_patch();
                            min = elem.getMinValue();
                        }
                        else {
                            max = MetricsUnitConverter.convert(elem.getMax_value_patch(), elem.getCmdID(), fileVersion);
                            min = MetricsUnitConverter.convert(elem.getMinValue(), elem.getCmdID(), fileVersion);
                        }


                        // Colours are taken by item index, so they follow the order of the
                        // selected elements.
                        Item item = new Item(max, min, elem.getCmdID(), StyleCollector.getColor(items.size()));
                        items.add(item);

                        elementSupportForDraw ele = new elementSupportForDraw(elem.getCmdName());
                        // An element with more samples than pixels averages number * 5 / width
                        // samples per point: 5000 samples on a 1000 px chart give 25 per point,
                        // 200 points in all. Otherwise 0 lets each sample become a point.
                        if (widthStChart < elem.getNumber()) {
                            ele.setNeedsNmber(elem.getNumber() * 5 / widthStChart);
                        } else {
                            ele.setNeedsNmber(0);
                        }
                        supportElements.put(elem.getCmdID(), ele);
                    }
                    curItem++;
                }

                int numberChart = items.size();

                // Old bitmaps are removed even when nothing is selected, leaving the chart area
                // empty.
                drawer.removeAllBitmap();

                if (numberChart > 0) {
                    drawer.initChart(numberChart, true, OBDDataHistoryFragmentActivity.fileDesc.timeStart, OBDDataHistoryFragmentActivity.fileDesc.timeEnd, items);
                    // Thread.interrupted clears the flag as it reads it, so each check sees only
                    // interrupts that arrived since the previous one.
                    if (Thread.interrupted()) {
                        releaseDrawerIfLocked();
                        return;
                    }

                    simpleDraw();
                    isEmpty = false;
                }

                // Dropping the drawer here makes onResume find it null and fetch it again before
                // redrawing.
                if ((isEmpty || isLock) && drawer != null) {
                    drawer.removeAllBitmap();
                    drawer = null;
                }
            }
        };

        myThread.setName("HistoryGraph");
        myThread.start();
    }

    /**
     * Used on the interrupt paths: while the fragment is resumed the drawer is kept, since the
     * interrupt then came from a newer drawGraph call.
     */
    private void releaseDrawerIfLocked() {
        if (isLock && drawer != null) {
            drawer.removeAllBitmap();
            drawer = null;
        }
    }

    private ArrayList<HistoryElement> getListElements() {
        return OBDDataHistoryFragmentActivity.fileDesc.listElements;
    }

    /**
     * Each line is split on ';' into time, command ID and value; lines with fewer than three
     * fields or for unselected commands are skipped, and a line that fails to parse is logged and
     * skipped.
     */
    private void simpleDraw(){
        FileInputStream fis = null;
        try {

            // Economy logs are read from a cached copy found through FileManager; other types open
            // fileName directly as a path.
            if (Journal.FileType.ECONOMY.equals(OBDDataHistoryFragmentActivity.fileType)) {
                fis = new FileInputStream(FileManager.getCashedFileByNameLog(OBDDataHistoryFragmentActivity.fileName, getActivity()));
            } else {
                fis = new FileInputStream(OBDDataHistoryFragmentActivity.fileName);
            }

            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));

            String line;
            while ((line = lnr.readLine()) != null) {
                String strs[] = line.split(";");


                if (strs.length > 2) {
                    try {
                        if (supportElements.containsKey(strs[1])) {
                            Log.e("time",""+strs[0]);
                            Double value = Double.parseDouble(strs[2]);
                            Long time=Long.parseLong(strs[0]);

                            // Same conversion as the max and min in drawGraph, so points fall
                            // within the chart's range.
                            if (OBDDataHistoryFragmentActivity.fileDesc.isElectroCar == false)
                                value = MetricsUnitConverter.convert(value, strs[1], fileVersion);

                            supportElements.get(strs[1]).addValue(value);

                            // A point is plotted only once enough samples have been collected for
                            // this element; getValue then returns their mean and starts a new
                            // group.
                            if (supportElements.get(strs[1]).isReady()) {

                                drawer.setPoint(time, supportElements.get(strs[1]).getValue(), strs[1]);
                            }
                        }
                    } catch (Exception e) {
                        Logger.debug(getContext(), "OBDDataHistoryGraphFragment", e.toString());
                    }
                }

                // Checked both before and after posting the redraw, so an interrupt ends reading
                // within one line.
                if (Thread.interrupted())
                    return;

                // The null check covers the drawer being released between posting and running.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (drawer != null)
                            drawer.invalidate();
                    }
                });

                if (Thread.interrupted())
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early returns after an interrupt, so the stream
            // is closed on every exit.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.obd_data_history_graph, container, false);

        // Filled once per view, before any drawGraph run reads scaledDensity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View b = view.findViewById(R.id.fab_detail_history2);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entries are positions in listElements; each matching element is copied into
                // activeElements in that order, and the full list is sent as well.
                List<Integer> activeIds = OBDDataHistoryFragmentActivity.fileDesc.listActiveElementsId;

                ArrayList<HistoryElement> elements = getListElements();
                ArrayList<HistoryElement> activeElements = new ArrayList<HistoryElement>();

                for (Integer activeId : activeIds)
                    activeElements.add(elements.get(activeId));

                Intent intent = new Intent(getActivity(), OBDDataHistoryDetailedGraphActivity.class);
                intent.putExtra("history_elements", elements);
                intent.putExtra("active_elements", activeElements);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onPause() {
        // Interrupting ends the sleep or the reading loop; with isLock set, the thread then drops
        // the drawer.
        isLock = true;
        isEmpty = true;
        if(myThread != null)
            myThread.interrupt();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Each teardown callback releases the drawer's bitmaps and reference, whichever of them
        // runs first.
        if (drawer != null) {
            drawer.removeAllBitmap();
            drawer = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (drawer != null) {
            drawer.removeAllBitmap();
            drawer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (drawer != null) {
            drawer.removeAllBitmap();
            drawer = null;
        }
    }

    @Override
    public void doUpdate(List<Integer> listActive) {
        drawGraph(listActive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before drawGraph so that a run started now keeps the drawer, unless it draws
        // nothing.
        isLock=false;
        View view = getView();
        // While a drawer is still held, no new run starts here.
        if (drawer == null && view != null) {
            drawer = view.findViewById(R.id.drawer_data_history);
            drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });

            fileVersion = OBDDataHistoryFragmentActivity.fileDesc.version;

            drawGraph(OBDDataHistoryFragmentActivity.fileDesc.listActiveElementsId);
        }
    }

    // Averages incoming values so that only every needsNumber-th sample becomes a chart point
    private class elementSupportForDraw {
        /**
         * Running total of the non-NaN samples since the last point.
         */
        private double sum;
        private int number;
        /**
         * Samples needed per point; with 0, isReady is true on every call.
         */
        private int needsNumber;
        private String name;


        elementSupportForDraw(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private void setNeedsNmber(int n) {
            this.needsNumber = n;
        }

        /**
         * NaN values are dropped, so they neither count toward readiness nor change the mean.
         */
        private void addValue(double value) {
            if (!Double.isNaN(value)) {
                this.sum += value;
                this.number++;
            }
        }

        private boolean isReady() {
            return (needsNumber <= number);
        }


        /**
         * Resetting sum and count starts the next group, so each sample feeds exactly one point.
         */
        public double getValue() {
            double temp = sum / number;
            sum = 0;
            number = 0;
            return temp;
        }

    }
}
