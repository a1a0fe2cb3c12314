/*
 * Lists and launches widgets: a built-in acceleration entry, an optional economy entry and user
 * widgets parsed from settings files with Gson. List items are told apart by tag: 1 is
 * acceleration, 2 is economy, and anything else is a saved widget. The string form of startItem
 * checks the two fixed codes and otherwise searches the settings files for a matching file name. A
 * long click opens the widget editor, filled in for an existing widget or empty for a new one.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.AccelerationActivity;
import com.selletra.pro.gui.activity.BarIndicatorActivity;
import com.selletra.pro.gui.activity.CreateWidgetActivity;
import com.selletra.pro.gui.activity.EconomyActivity;
import com.selletra.pro.gui.activity.LEDCounterActivity;
import com.selletra.pro.gui.activity.SpeedometerActivity;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.adapters.WidgetType;
import com.selletra.pro.util.car.CarUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Widget implements ItemRunner {

    /**
     * SRS_CODE is stored as a favorite when acceleration starts; both codes are matched as item
     * ids in startItem(String).
     */
    public static final String SRS_CODE = "*/:<>?\\|+,.;=[]\n\rSRS";
    public static final String ECONOMY_CODE = "*/:<>?\\|+,.;=[]\n\rECONOMY";

    public static List<WidgetItem> getList(Context context) {
        List<WidgetItem> list = new ArrayList<WidgetItem>();
        try {
            // The acceleration entry (tag 1) is always first. The economy entry (tag 2) is added
            // only when command "0#01" exists and is supported and the connection context has
            // economy on.
            list.add(new WidgetItem(context.getString(R.string.title_activity_acceleration), 1));

            if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0#01") != null
                    && StorageCommand.getInstance(StorageCommand.CURRENT_SESSION)
                    .getCmdById("0#01").isSupported()
                    && ConnectionContext.getConnectionContext().isEconomy())
                list.add(new WidgetItem(context.getResources().getString(R.string.economy), 2));

            final File[] widgetsSettingsFiles = FileManager.getWidgetsSettingsFiles(context);

            final Gson gson = new Gson();

            // Each settings file is parsed on its own, so a bad file is logged and skipped, and
            // files whose widget does not exist are dropped. The outer catch returns whatever was
            // collected before the failure.
            for (File settingsFile : widgetsSettingsFiles) {

                try {
                    final WidgetItem item = new WidgetItem(settingsFile, gson);
                    if (!item.exists()) {
                        continue;
                    }
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void startItem(Mode01ListItem item, Activity activity) {

        // Tag 2 opens the economy screen only when the protocol type is "OBDII" and does nothing
        // otherwise. Any other tag is a saved widget, recorded as a favorite under getText(),
        // which for a widget row is its name.
        if (item.widgetItem.getTag() == 1) {
            DBInterface.updateFavCommandInfo(activity, SRS_CODE, SRS_CODE, 3, CarUtils.getCurrentCarId(), System.currentTimeMillis());
            Intent intent = new Intent(activity, AccelerationActivity.class);
            activity.startActivity(intent);
        } else if (item.widgetItem.getTag() == 2) {
            if ("OBDII".equals(ConnectionContext.getConnectionContext().getProtocolType()))

                  {
                Intent intent = new Intent(activity, EconomyActivity.class);
                activity.startActivity(intent);
            }
        } else

        {
            DBInterface.updateFavCommandInfo(activity, item.getText(), item.getText(), 3, CarUtils.getCurrentCarId(), System.currentTimeMillis());
            startItem(item.widgetItem, item.getText(), activity);
        }
    }

    @Override
    public void startItem(String item, Activity activity) {
        // A name that matches no settings file, or whose widget no longer exists, starts no widget
        // screen. Exceptions are logged and swallowed.
        try
        {
            if (SRS_CODE.equals(item))
            {
                DBInterface.updateFavCommandInfo(activity, SRS_CODE, SRS_CODE, 3, CarUtils.getCurrentCarId(), System.currentTimeMillis());
                Intent intent = new Intent(activity, AccelerationActivity.class);
                activity.startActivity(intent);
            }
            if (ECONOMY_CODE.equals(item))
            {
                Intent intent = new Intent(activity, EconomyActivity.class);
                activity.startActivity(intent);
            }
            else
            {
                final File[] widgetsSettingsFiles = FileManager.getWidgetsSettingsFiles(activity);
                final Gson gson = new Gson();
                for (File settingsFile : widgetsSettingsFiles)
                {
                    if (item.equals(settingsFile.getName()))
                    {
                        WidgetItem witem = new WidgetItem(settingsFile, gson);
                        if (witem.exists())
                        {
                            startItem(witem, item, activity);
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void secondaryAction(Mode01ListItem item, Activity activity) {
        if (item == null) {
            addWidget(activity, null);
        } else {
            addWidget(activity, item.widgetItem);
        }
    }

    /**
     * The widget goes in the "widget_item" extra only when editing; with null the editor opens
     * empty.
     */
    private void addWidget(Activity context, WidgetItem dataToEdit) {
        Intent intent = new Intent(context, CreateWidgetActivity.class);
        if (dataToEdit != null) {
            intent.putExtra("widget_item", dataToEdit);
        }
        context.startActivity(intent);
    }

    /**
     * Handle all the escape character in the descriptive text
     * returns the descriptive text
     */
    public static String handleEscapeCharacter(String wholeText) {
        String[] escapeCharacters = { "&gt;", "&lt;", "&amp;", "&quot;", "&apos;"};
        // "&quot;" becomes one double quote; "&amp;" is replaced before the later
        // entities, so "&amp;lt;" ends up as "<".
        String[] onReadableCharacter = { ">", "<", "&", "\"", "'"};

        for (int i = 0; i < escapeCharacters.length; i++) {
            wholeText = wholeText.replace(escapeCharacters[i],
                    onReadableCharacter[i]);
        }

        return wholeText;
    }

    /**
     * The target activity is picked by widget type. The three speedometer types differ only in
     * asset archive and in the showInt flag, and an unknown type returns without starting
     * anything. activityName is the settings file name or item text given by the caller.
     */
    private void startItem(WidgetItem item, String activityName, Activity activity) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();

        if (item.getWidgetType() == WidgetType.SPEEDOMETER_FULL) {
            extras.putString("assetName", "widget_test.zip");
            extras.putBoolean("showInt", true);
            intent.setClass(activity, SpeedometerActivity.class);
        } else if (item.getWidgetType() == WidgetType.SPEEDOMETER_HALF) {
            extras.putString("assetName", "widget_test_half.zip");
            extras.putBoolean("showInt", true);
            intent.setClass(activity, SpeedometerActivity.class);
        } else if (item.getWidgetType() == WidgetType.SPEEDOMETER_QUARTER) {
            extras.putString("assetName", "widget_test_quarter.zip");
            extras.putBoolean("showInt", false);
            intent.setClass(activity, SpeedometerActivity.class);
        } else if (item.getWidgetType() == WidgetType.BAR_INDICATOR) {

            intent.setClass(activity, BarIndicatorActivity.class);
        } else if (item.getWidgetType() == WidgetType.LED_INDICATOR) {
            intent.setClass(activity, LEDCounterActivity.class);
        } else {
            return;
        }

        extras.putSerializable("activityName", activityName);
        extras.putFloat("minValue", item.getMin());
        extras.putFloat("maxValue", item.getMax());
        extras.putString("command", item.getCommand());
        extras.putInt("zoneAmount", item.getZoneAmount());
        extras.putFloat("animationTime", item.getAnimationTime());
        extras.putSerializable("ranges", item.getRangeItems());

        intent.putExtras(extras);
        Log.i("generalInfo", "1  " + System.currentTimeMillis());
        activity.startActivity(intent);
    }
}
