/*
 * Shows live results for a list of commands on one screen: a text panel for one selected command
 * and a chart (Drawer) with one series per command. onCreate reads the command list from the
 * activity's intent extras, or from the extras the application saved at the last stop when the
 * intent has none. onStart finds the chart view, sizes the buffers and the chart from that list,
 * and assigns colors. handleResult updates the text panel only for the selected command and passes
 * each matching response to drawResults. drawResults plots at once for a single command, or
 * buffers values until the last command in the list arrives.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.Logger;
import com.galtania.chartbuilder.gui.Drawer;
import com.galtania.chartbuilder.gui.ScrollLine;
import com.galtania.chartbuilder.util.StyleCollector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CombinedCommandsFragment extends CurrentListBaseFragment implements ICommandFragment {
    private static final String tag = "gui CombinedCommandFragment";
    /**
     * Number of commands, and so of chart series; 0 switches fillData to a text-only layout.
     */
    private int numberGraph = 0;
    private int lineCount;
    private Messenger callBackMessenger;
    private Bundle bundle;
    private String strNameCommands;
    private Intent theIntent;
    private TextView commandname;
    private TextView commandres;
    private MenuItem checkBox;
    private TextView cmdMeasureUnits;
    private View commanddetails;
    /**
     * Index into strListCommands and commandsNameList of the command shown in the text panel;
     * clicks on the details view cycle it.
     */
    private int visibleValue = 0;
    private boolean isCombine;
    private Bundle extras;
    private String resultString;
    /**
     * Position of the latest response's command in strListCommands; handleResult sets it and
     * drawResults reads it to choose a buffer slot.
     */
    private Integer commandIndex = 0;
    /**
     * One pending value per command, kept between responses until the whole set is plotted.
     */
    private double[] result_for_many_chart;
    private double[] time_for_many_chart;
    private ArrayList<String> strListCommands;
    private TextView time;
    private String preResult = "";
    private LinearLayout cmdNameBox;

    private ArrayList<String> commandsNameList = new ArrayList<String>();
    private ScrollLine line;
    private Drawer drawer;
    private boolean isEnabled = true;
    /**
     * Time of the previous displayed result for the visible command; 0 means none yet, and the
     * next result then shows an empty interval.
     */
    private long oldTime, newTime;
    /**
     * Maps each command name to its chart color, picked by the command's position in the list.
     */
    private HashMap<String, Integer> colors = new HashMap<String, Integer>();
    private Context curentContext;
    private long currentTime;
    private boolean isRecordingEnabled;
    private TextView longitude;
    private TextView latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theIntent = null;
        numberGraph = 1;
        curentContext = getActivity().getApplicationContext();

        // Falls back to the bundle that doPause stored in the application; on that path
        // strNameCommands and isCombine stay unset, and numberGraph stays 1 until onStart
        // recomputes it.
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.bundle = extras;
            this.strNameCommands = extras.getString("strNameCommands");
            this.strListCommands = extras.getStringArrayList("strListCommands");
            Log.e("Commandscreate", hashCode() + " " + strListCommands);
            this.isCombine = extras.getBoolean("isCombine");
            this.extras = extras;
            // A null list leaves numberGraph at 1.
            if (strListCommands != null)
                numberGraph = strListCommands.size();
        } else {
            this.extras = OBDCardoctorApplication.savedExtras;
            this.strListCommands = this.extras.getStringArrayList("strListCommands");
        }

        Logger.debug(curentContext, tag, "onCreate");
        // The screen is kept on only while the application's unSleep flag is set.
        if (OBDCardoctorApplication.unSleep) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (Journal.isSubscribeForRecording(strNameCommands, false))
            isRecordingEnabled = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.command, container, false);

        line = (ScrollLine) rootView.findViewById(R.id.scrollLine);
        commandname = (TextView) rootView.findViewById(R.id.cmdname);
        commandres = (TextView) rootView.findViewById(R.id.cmdresponce);
        cmdMeasureUnits = (TextView) rootView.findViewById(R.id.cmdmeasure_units);
        commanddetails = rootView.findViewById(R.id.cmd_details);
        time = (TextView) rootView.findViewById(R.id.time);


        // Each click moves to the next command, wrapping around: with 3 commands, 0 then 1, 2, 0.
        // It clears the result and units until that command's next response, and resets oldTime so
        // the interval restarts.
        commanddetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldTime = 0;
                if (numberGraph > 0) {
                    visibleValue++;
                    if (visibleValue >= numberGraph) {
                        visibleValue = 0;
                    }
                    if (line != null)
                        line.setPosition(visibleValue);
                    // getLineCount here measures the name still displayed, so the minimum height
                    // only grows and the box does not shrink when a shorter name is set.
                    if (commandname.getLineCount() > lineCount) {
                        commandname.setMinLines(commandname.getLineCount());
                        lineCount = commandname.getLineCount();
                    }
                    commandname.setText(commandsNameList.get(visibleValue));
                    commandres.setText("");
                    if (cmdMeasureUnits != null)
                        cmdMeasureUnits.setText("");
                }
            }
        });

        return rootView;
    }

    /**
     * Saving extras lets a later onCreate without intent extras restore the list; dropping the
     * drawer makes drawResults ignore responses until the next start.
     */
    private void doPause() {
        OBDCardoctorApplication.savedExtras = extras;
        clearData();
        if (drawer != null) {
            drawer = null;
        }
    }

    @Override
    public void onStop() {
        Logger.debug(curentContext, tag, "onStop");
        doPause();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        doResume();
    }

    /**
     * fillData needs the drawer found first, and updateScopeLocal must follow
     * updateMetaDataForGraph, which sets numberGraph from the same extras.
     */
    private void doResume() {
        // fillData uses drawer without a null check, so the activity layout must contain this
        // view.
        drawer = (Drawer) getActivity().findViewById(R.id.drawer);
        fillData();
        Logger.debug(curentContext, tag, "onResume");

        updateMetaDataForGraph(extras);
        updateScopeLocal(strListCommands);

    }

    private void clearData() {
        if (drawer != null) {
            drawer.removeAllBitmap();
        }
    }

    private void fillData() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        drawer.setDisplayMetrics(metrics.scaledDensity);
        // Text-only mode hides the chart, name, units and timing, and lets the result wrap over
        // many lines with no length limit.
        if (numberGraph == 0) {
            try {
                getActivity().findViewById(R.id.cmdname_RL).setVisibility(View.GONE);
            } catch (Exception e) {/*absent layout*/}
            commandname.setVisibility(View.GONE);
            cmdMeasureUnits.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            drawer.setVisibility(View.GONE);
            commandres.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(Integer.MAX_VALUE)});
            commandres.setSingleLine(false);
            RelativeLayout timeBox = (RelativeLayout) getActivity().findViewById(R.id.res_time_box);
            timeBox.setVisibility(View.GONE);
        } else {
            // Chart mode hides the location fields and clears any text-mode prefix.
            preResult = "";
            longitude = (TextView) getActivity().findViewById(R.id.longitude);
            longitude.setVisibility(View.GONE);
            latitude = (TextView) getActivity().findViewById(R.id.latitude);
            latitude.setVisibility(View.GONE);
            cmdNameBox = (LinearLayout) getActivity().findViewById(R.id.cmdname_box);
        }
    }

    /**
     * Rebuilds names and colors from scratch, so a repeated start does not duplicate entries; the
     * first command gets color 0, the second color 1, and so on.
     */
    private void updateScopeLocal(List<String> commands) {
        commandsNameList.clear();
        colors.clear();
        int commandCount = 0;
        for (String command : commands) {
            commandsNameList.add(command);
            colors.put(command, StyleCollector.getColor(commandCount));
            commandCount++;
        }

        // Keeps the selected index in range when the list got shorter.
        if (visibleValue >= numberGraph)
            visibleValue = 0;

        // An empty list closes the activity.
        if (commandCount == 0)
            getActivity().finish();

        // A true autostart_record flag is removed once read, so it acts only once.
        if (PreferenceManager.getDefaultSharedPreferences(curentContext.getApplicationContext()).getBoolean("autostart_record", false))
            PreferenceManager.getDefaultSharedPreferences(curentContext.getApplicationContext()).edit().remove("autostart_record").commit();
    }

    /**
     * The buffers are reallocated on every start, so values pending from before a stop are
     * dropped.
     */
    private void updateMetaDataForGraph(Bundle extras) {
        numberGraph = extras.getStringArrayList("strListCommands").size();
        if (numberGraph > 0 && drawer != null) {
            result_for_many_chart = new double[numberGraph];
            time_for_many_chart = new double[numberGraph];
            drawer.initChart(numberGraph, false);
            line.initNumber(numberGraph);
        } else {
            // This runs before updateScopeLocal, so the name comes from the list built at the
            // previous start.
            if (!commandsNameList.isEmpty())
                preResult = commandsNameList.get(0) + "\n";
        }
    }

    @Override
    public void handleResult(OBDResponse resp) {
        // Responses are ignored while disabled.
        if (!isEnabled)
            return;

        if (resp.isNumericReady()) {
            if (numberGraph > 1) {
                commandIndex = -1;
            }
            String cmdName = resp.getCmd();
            // indexOf gives -1 for a command not in the list, and such a result is skipped.
            commandIndex = strListCommands.indexOf(cmdName);
            if (commandIndex != -1) {
                // Formats with the response's own pattern; for example, the pattern "0.0" turns
                // 12.34 into "12.3".
                resultString = new DecimalFormat(resp.getDoubleFormatter()).format(resp.getNumericDisplayResult());
                if (commandIndex == visibleValue) {
                    newTime = System.currentTimeMillis();
                    // Shows milliseconds between consecutive results of the visible command, e.g.
                    // 1500 then 1750 gives "250".
                    if (oldTime > 0)
                        time.setText((newTime - oldTime) + "");
                    else
                        time.setText("");
                    oldTime = newTime;
                    commandname.setText(resp.nameDesc);
                    commandres.setText(resultString);
                    commandres.setTextColor(colors.get(cmdName));
                    cmdMeasureUnits.setText(resp.unitDesc);
                }
                drawResults(resp);
            }
        } else if (resp.isStringReady()) {
            String cmdName = resp.getCmd();
            commandIndex = strListCommands.indexOf(cmdName);
            if (commandIndex != -1) {
                resultString = resp.getStringResult();
                if (commandIndex == visibleValue) {
                    commandres.setText(resultString);
                    commandres.setTextColor(colors.get(cmdName));
                }
                // Text results are plotted as 0.0, so their series still advances with the others.
                resp.setNumericResult(0.0);
                resp.setNumericReady(false);
                drawResults(resp);
            }
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
        this.isEnabled = isEnable;
        if (drawer != null) {
            drawer.setUpdateEnabled(isEnable);
        }
    }

    private void drawResults(OBDResponse resp) {
        // Nothing is drawn after a stop has released the drawer, or while the drawer reports
        // itself locked.
        if (drawer == null || drawer.isLock())
            return;

        // A single command is plotted at once with the current time.
        if (numberGraph == 1) {
            try {
                drawer.setPoint(System.currentTimeMillis(), resp.getNumericDisplayResult().doubleValue());
            } catch (Exception e) {
                Logger.error(curentContext, tag, "", e);
            }
        } else {
            try {
                // With several commands each value waits in its slot. For the list [A, B, C], A
                // fills slot 0 and B slot 1, and C then triggers the plot. A command that missed
                // this round keeps its previous value.
                result_for_many_chart[commandIndex] = resp.getNumericDisplayResult();
            } catch (Exception e) {
                Logger.error(curentContext, tag, "", e);
            }
            // The command at the last index closes a round, and all series get the same timestamp.
            if (commandIndex >= numberGraph - 1) {
                currentTime = System.currentTimeMillis();
                for (int i = 0; i < numberGraph; i++)
                    time_for_many_chart[i] = currentTime;
                if (drawer != null)
                    drawer.setPoint(time_for_many_chart, result_for_many_chart);
            }
        }

    }
}
