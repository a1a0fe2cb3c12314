/*
 * Shows OBD command readings as a grid of gauge widgets and feeds live responses into them.
 * onCreate reads customized command lines from the host activity's intent, keeps at most six, and
 * passes each one to EditComboCmdActivity.parseCmdLine with the command list and widget-item map.
 * When the grid first gets a size, computeWidgetSizes picks the column count and a square cell
 * size, and CustomGridAdapter builds one widget per command, registering each IWidget in
 * widgetsMap under its trimmed command. handleResult routes each response to the widget keyed by
 * its command while updates are enabled, and tapping any widget toggles mirroring on all of them,
 * a flag kept across recreation through the saved state.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.EditComboCmdActivity;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.adapters.WidgetType;
import com.google.gson.Gson;
import com.galtania.chartbuilder.util.StyleCollector;
import com.galtania.widget.view.IWidget;
import com.galtania.widget.view.MirroringBarIndicator;
import com.galtania.widget.view.MirroringLEDIndicator;
import com.galtania.widget.view.MirroringSpeedWidget;
import com.galtania.widget.view.MirroringView;
import com.galtania.widget.view.RangeItem;
import com.galtania.widget.view.util.BarIndicatorConfig;
import com.galtania.widget.view.util.BarIndicatorXmlConfigParser;
import com.galtania.widget.view.util.LEDIndicatorConfig;
import com.galtania.widget.view.util.LEDIndicatorXmlConfigParser;
import com.galtania.widget.view.util.SpeedWidgetConfig;
import com.galtania.widget.view.util.SpeedXmlConfigParser;
import com.galtania.widget.view.util.WidgetBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboWidgetFragment extends Fragment implements ICommandFragment {

    /**
     * Key under which the mirroring flag is written to and read back from the saved instance
     * state.
     */
    public static final String MIRRORED = "mirrored";

    /**
     * Maps the trimmed command to its live widget so that handleResult can find the target of a
     * response; only widgets implementing IWidget are added.
     */
    private final Map<String, IWidget> widgetsMap = new HashMap<>();
    /**
     * Per-command customization parsed in onCreate; a command with no entry here gets a default
     * full speedometer.
     */
    private final Map<String, WidgetItem> widgetItemMap = new HashMap<>();
    private final List<String> strListCommands = new ArrayList<>();
    private Context curentContext = null;
    private Bundle bundle = null;
    private int widgetId = 0;
    private Gson gson = new Gson();
    /**
     * These first hold the grid's pixel size, then computeWidgetSizes overwrites both with the
     * square cell edge that the adapter uses for every widget.
     */
    private int width;
    private int height;
    private boolean isMirrored;
    /**
     * Gates handleResult, so responses that arrive while disabled are dropped rather than queued.
     */
    private boolean isEnabled = true;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curentContext = getActivity().getApplicationContext();

        // Restores the mirroring chosen before recreation; the adapter applies it to each new
        // widget.
        if (savedInstanceState != null) {
            isMirrored = savedInstanceState.getBoolean(MIRRORED);

        }

        if (getActivity().getIntent().getExtras() != null) {
            bundle = getActivity().getIntent().getExtras();
            // This local holds the raw lines and shadows the field, which is filled by
            // parseCmdLine and read by the adapter and the sizing code.
            List<String> strListCommands = bundle
                    .getStringArrayList("strListCommandsCustomized");

            if (strListCommands != null) {

                // Only the first six lines are kept; a longer list is cut to a subList view of it.
                if (strListCommands.size() > 6)
                    strListCommands = strListCommands.subList(0, 6);

                for (String command : strListCommands)
                    EditComboCmdActivity.parseCmdLine(command, this.strListCommands, widgetItemMap, gson);

            }
        }
    }

    /**
     * Searches grids of up to 3 rows by 3 columns for the layout that fits every command and gives
     * the largest square cell.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void computeWidgetSizes() {
        int mActionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity() != null && getActivity().getTheme() != null && getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        //compute widget views sizes
        gridView = (GridView) getActivity().findViewById(R.id.widget_grid);

        // Valid only after layout, which is why this runs from the global layout listener and not
        // from onCreateView.
        width = gridView.getWidth();
        height = gridView.getHeight();

        int result = 0;
        int sHeight;
        int sWidth;
        int numC = 1;
        // Example with 5 commands on a 600x400 grid: layouts with fewer than 5 cells are skipped;
        // 2 rows by 3 columns gives min(200,200)=200, while 3 rows by 2 or 3 columns gives 133, so
        // 3 columns with 200-pixel cells win. With more than nine commands no layout qualifies,
        // the cell size stays 0 and one column is used.
        for (int i = 1; i < 4; i++) {
            for (int j = 1; j < 4; j++) {
                if (i * j < strListCommands.size()) {
                    continue;
                }

                sWidth = width / j;
                sHeight = height / i;

                int cellSize = Math.min(sHeight, sWidth);

                if (cellSize > result) {
                    result = cellSize;
                    numC = j;
                }

            }
        }

        // Only the column count is set; rows follow from the item count and the square cell
        // height.
        gridView.setNumColumns(numC);
        width = result;
        height = result;

    }

    /**
     * Passes the flag to every widget built so far and also stores it for handleResult.
     */
    @Override
    public void setEnabled(boolean isEnable) {
        isEnabled = isEnable;

        for (Map.Entry<String, IWidget> entry : widgetsMap.entrySet()) {
            IWidget widget = entry.getValue();

            widget.setUpdateEnabled(isEnable);
        }
    }

    @Override
    public void handleResult(OBDResponse response) {
        // Responses are matched by command string, so they must use the same trimmed form that the
        // adapter used as the key.
        if (isEnabled) {
            String cmd = response.getCmd();
            IWidget widget = widgetsMap.get(cmd);
            // Commands with no widget are ignored. The formatter is applied before the value, and
            // invalidate forces a redraw with both.
            if (widget != null) {
                widget.setFormat(response.getDoubleFormatter());
                widget.setValue(response.getNumericDisplayResult());
                ((View) widget).invalidate();
            }
        }
    }

    /**
     * Saves the mirroring flag so that onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MIRRORED, isMirrored);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_combined_widget, container, false);

        gridView = (GridView) rootView.findViewById(R.id.widget_grid);


        // Sizing needs the grid's measured size, so the adapter is built in the first global
        // layout pass and not here.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                computeWidgetSizes();

                CustomGridAdapter adapter = new CustomGridAdapter(strListCommands);
                gridView.setAdapter(adapter);

                // Removing the listener makes sizing and adapter creation happen once; otherwise
                // every later layout pass would rebuild all widgets.
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        return rootView;
    }

    private void placeWidgetsOnRootView(View rootView, View widgetView) {
        ((ViewGroup) rootView).addView(widgetView);
    }

    /**
     * Builds every widget up front, in command order, and hands back the same view objects from
     * getView, so widgets are never recycled.
     */
    private class CustomGridAdapter extends BaseAdapter {

        List<MirroringView> widgets = new ArrayList<>();

        public CustomGridAdapter(List<String> cmds) {

            int i = 0;
            int id = 0;

            // i counts every command and picks the series color from StyleCollector, while id
            // counts only the widgets actually added.
            for (String cmd : cmds) {
                cmd = cmd.trim();
                MirroringView widget = chooseWidgetView(cmd, StyleCollector.getColor(i));

                if (widget != null) {
                    // New widgets start with the fragment's current mirroring state.
                    widget.setMirroring(isMirrored);

                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on any widget flips the shared flag and applies it to all
                            // widgets in this adapter, which keeps the whole grid consistent.
                            isMirrored = !isMirrored;
                            for (MirroringView view : widgets) {
                                view.setMirroring(isMirrored);
                            }
                        }
                    });

                    widget.setId(id);

                    // Every widget gets the square cell size computed earlier, so
                    // computeWidgetSizes must have run before this adapter is created.
                    AbsListView.LayoutParams params =
                            new AbsListView.LayoutParams(width, height);
                    widget.setLayoutParams(params);
                    id++;
                    widgets.add(widget);

                    // Only IWidget implementations can receive values, so only they are registered
                    // for handleResult.
                    if (widget instanceof IWidget)
                        widgetsMap.put(cmd, (IWidget) widget);
                }

                i++;
            }
        }

        @Override
        public int getCount() {
            return widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Loads the bar layout from a bundled asset archive scaled by the connection context, then
         * applies the value range and optional color ranges.
         */
        private MirroringView getBarWidget(int minV, int maxV, @Nullable ArrayList<RangeItem> rangeItems) {
            final WidgetBundle widgetBundle = new WidgetBundle(getActivity().getAssets(),
                    "widgets/bar_config.zip", ConnectionContext.getWidgetScale());

            final BarIndicatorXmlConfigParser parser = new BarIndicatorXmlConfigParser(widgetBundle);
            MirroringBarIndicator v = new MirroringBarIndicator(getActivity());

            // If parsing fails, the trace is printed and the view is returned without a config.
            try {
                BarIndicatorConfig config = parser.parse();
                config.setValues(minV, maxV);
                config.setRanges(rangeItems);
                v.setConfig(config);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return v;
        }

        private MirroringView getLedWidget(@Nullable ArrayList<RangeItem> rangeItems) {
            final WidgetBundle widgetBundle = new WidgetBundle(getActivity().getAssets(),
                    "widgets/led_config.zip", ConnectionContext.getWidgetScale());

            final LEDIndicatorXmlConfigParser parser = new LEDIndicatorXmlConfigParser(widgetBundle);

            //create LED indicator view
            MirroringLEDIndicator ledView = new MirroringLEDIndicator(getActivity());
            ledView.requestLayout();

            // Parses the LED layout from its asset archive and applies the optional ranges; on an
            // IOException the config passed to the view stays null.
            LEDIndicatorConfig config = null;
            try {
                config = parser.parse();
                config.setRanges(rangeItems);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ledView.setConfig(config);
            ledView.invalidate();

            return ledView;
        }

        private MirroringView getSpeedWidget(WidgetType widgetType, double minV, double maxV, int color, String label, String units, @Nullable ArrayList<RangeItem> rangeItems, float animationTime, int zoneAmount) {

            // The full-circle asset is the default; only the half and quarter types choose other
            // archives.
            String widgetAsset = "widget_test.zip";

            switch (widgetType) {
                case SPEEDOMETER_HALF:
                    widgetAsset = "widget_test_half.zip";
                    break;
                case SPEEDOMETER_QUARTER:
                    widgetAsset = "widget_test_quarter.zip";
                    break;
            }

            final WidgetBundle widgetBundle = new WidgetBundle(getActivity().getAssets(),
                    "widgets/" + widgetAsset, ConnectionContext.getWidgetScale());

            MirroringSpeedWidget widgetView = new MirroringSpeedWidget(getActivity());

            final SpeedXmlConfigParser parser = new SpeedXmlConfigParser(widgetBundle);

            SpeedWidgetConfig config;
            // If parsing fails, the view is returned unconfigured, without labels, ranges or
            // colors.
            try {
                config = parser.parse();
            } catch (final IOException e) {
                Log.e("Error", "Error" + e.getStackTrace());
                return widgetView;
            }

            // The third argument and the explicit multiplier are fixed at 0 and 1 for every speed
            // widget.
            config.setValues(minV, maxV, 0);
            config.setRanges(rangeItems);
            config.setZonesAmount(zoneAmount);
            config.setExplicitMultiplier(1);

            // A zero animation time leaves the animation length from the parsed config unchanged.
            if (animationTime != 0)
                config.setAnimationTime(animationTime);


            // Color slot 2 always takes the series color; slots 0, 1 and 3 use fixed values that
            // differ only by the light or dark theme.
            if (LocalizedActivity.isDarkTheme(getContext())) {
                config.setColor(2, color);
                config.setColor(3, Color.argb(200, 50, 50, 50));
                config.setColor(1, Color.rgb(0, 200, 200));
                config.setColor(0, Color.WHITE);
            } else {
                config.setColor(2, color);
                config.setColor(3, Color.argb(170, 255, 255, 255));
                config.setColor(1, Color.rgb(0, 200, 200));
                config.setColor(0, Color.BLACK);
            }
            config.setDrawHistory(true);
            config.setUnits(units);
            config.setLabel(label);
            widgetView.setConfig(config);

            return widgetView;
        }

        /**
         * Picks the widget type, range and labels for one command, combining the command
         * definition from current-session storage with its optional customization.
         */
        private MirroringView chooseWidgetView(String cmd, int color) {
            Log.e("CurrentCommand", String.valueOf(cmd));
            MirroringView v;

            IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(cmd);
            WidgetItem item = widgetItemMap.get(cmd);
            String units = "";
            String label = "";

            // A command unknown to storage gets empty units and label but still gets a widget.
            if (base != null) {
                units = base.getUnit();
                label = base.shortDesc();
            }
            // Without a customization, a full speedometer is built from the command's own range.
            if (item == null) {

                double maxValue = 0;
                double minValue = 0;

                if (base != null) {

                    maxValue = base.getMaxValue();
                    minValue = base.getMinValue();
                }
                Double minV = minValue;
                Double maxV = maxValue;
                Integer rpmMaxValue = 0;
                // A zero maximum, also the case for unknown commands, becomes 25 so that the dial
                // has a usable span; with min 0 and max 25, getZonesAmount returns 5 zones.
                if (maxV == 0) maxV = 25.;
                int numberOfzonesMin = 2;
                int numberOfzonesMax = 12;


                // For this command the minimum and maximum zone counts are equal, so
                // getZonesAmount returns exactly 8.
                if ("010C".equalsIgnoreCase(cmd)) {
                    numberOfzonesMin = 8;
                    numberOfzonesMax = 8;
                }
                int numberOfZones = getZonesAmount(minV, maxV, numberOfzonesMin, numberOfzonesMax);

                v = getSpeedWidget(WidgetType.SPEEDOMETER_FULL, minV, maxV, color, label, units, null, 0, numberOfZones);

            } else {
                // Customized limits are truncated to int, so a maximum of 12.7 becomes 12.
                int minV = (int) item.getMin();
                int maxV = (int) item.getMax();


                // LED and bar types have their own builders; every other type is treated as a
                // speedometer variant.
                switch (item.getWidgetType()) {
                    case LED_INDICATOR: {
                        v = getLedWidget(item.getRangeItems());
                        break;
                    }
                    case BAR_INDICATOR: {
                        v = getBarWidget(minV, maxV, item.getRangeItems());
                        break;
                    }
                    default: {
                        v = getSpeedWidget(item.getWidgetType(), minV, maxV, color, label, units, item.getRangeItems(), item.getAnimationTime(), item.getZoneAmount());
                        break;
                    }
                }
            }

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return widgets.get(position);
        }
    }
    /**
     * Chooses how many dial zones divide the range most evenly, preferring a count near two-thirds
     * of the way from the minimum toward the maximum.
     */
    public static int getZonesAmount(Double min, Double max, int numberOfZonesMin, int numberOfZonesMax) {
        // A range narrower than 0.001, fewer than two allowed counts, or a minimum below 1 returns
        // the maximum count directly. The minimum check also keeps the modulo below from dividing
        // by zero.
        if (max - min < 0.001 || ((numberOfZonesMax - numberOfZonesMin) < 1) || numberOfZonesMin < 1) {
            return numberOfZonesMax;
        } else {
            int minRemainder = Integer.MAX_VALUE, bestZoneCount = numberOfZonesMax;
            // Example: for counts from 2 to 12, (24+2+2)/3 gives a preferred count of 9.
            int rounding = (2 * numberOfZonesMax + numberOfZonesMin + 2) / 3;
            double d = (max - min);
            // Spans outside 1 to 11 are scaled once by ten to bring them near a two-digit integer.
            // For example, 0.5 becomes 5 and 500 becomes 50, while 1000 becomes only 100.
            if (d < 1 || d > 11) {
                if (d < 10) {
                    d *= 10;
                }
                if (d > 100) {
                    d /= 10;
                }
            }
            int lengthInt = (int) d;
            // The maximum count itself is never tried and serves only as the fallback. Example
            // with span 25 and counts 2 to 12: 25 % 5 = 0 beats every remainder of 1 or more, so 5
            // is returned.
            for (int i = numberOfZonesMin; i < numberOfZonesMax; i++) {
                if (minRemainder > lengthInt % i) {
                    minRemainder = lengthInt % i;
                    bestZoneCount = i;
                } else if (minRemainder == lengthInt % i) {
                    // On equal remainders, the count closer to the preferred count wins, and
                    // because the test is >=, the later count wins an exact tie.
                    if (Math.abs(bestZoneCount - rounding) >= Math.abs(i - rounding)) {
                        bestZoneCount = i;
                    }
                }
            }
            // The loop only picks counts inside the range, so the fallback to the maximum count
            // applies when no count was chosen.
            return (bestZoneCount >= numberOfZonesMin && bestZoneCount <= numberOfZonesMax) ? bestZoneCount : numberOfZonesMax;
        }
    }
}
