/*
 * Shows one command as a bar indicator configured from intent extras, and keeps the screen on
 * while it is open. The widget bundle, parser and parsed config are built once from a zipped asset
 * and cached in static fields for the life of the process. Each launch overwrites the cached
 * config's value range and colour ranges with this intent's extras before handing the config to
 * the widget.
 */
package com.selletra.pro.gui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.galtania.widget.view.MirroringBarIndicator;
import com.galtania.widget.view.RangeItem;
import com.galtania.widget.view.util.BarIndicatorConfig;
import com.galtania.widget.view.util.BarIndicatorXmlConfigParser;
import com.galtania.widget.view.util.WidgetBundle;

import java.io.IOException;
import java.util.ArrayList;

public class BarIndicatorActivity extends SchedulerActivity {
    /**
     * These caches are shared by every instance, so values set on widgetConfig carry over to the
     * next launch until overwritten.
     */
    private static WidgetBundle widgetBundle = null;
    private static BarIndicatorXmlConfigParser parser = null;
    private static BarIndicatorConfig widgetConfig = null;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_bar_indicator);

        if(getIntent() != null)
            saveLastBundle(getIntent().getExtras(), "BarIndicatorActivity");

        // The extras must carry "command", "minValue", "maxValue" and "ranges".
        Bundle extra = getIntent().getExtras();

        command = extra.getString("command");
        try {
            if(widgetBundle == null)
                widgetBundle = new WidgetBundle(this.getAssets(), "widgets/bar_config.zip",
                        ConnectionContext.getWidgetScale());

            if(parser == null)
                parser = new BarIndicatorXmlConfigParser(widgetBundle);

            widget = (MirroringBarIndicator) findViewById(R.id.barIndicator);

            if (widgetConfig == null)
                widgetConfig = parser.parse();

            // The float extras are truncated toward zero by the int cast, so 99.9 becomes 99.
            widgetConfig.setValues((int) extra.getFloat("minValue"), (int) extra.getFloat("maxValue"));

            ArrayList<RangeItem> ranges = (ArrayList<RangeItem>) extra.getSerializable("ranges");

            widgetConfig.setRanges(ranges);

            widget.setConfig(widgetConfig);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getDescription() {
        return null;
    }
}
