/*
 * Describes one gauge widget: its style, the command it reads, its min and max, its zone count,
 * its animation time and optional color ranges. Items are built with defaults from a name, from
 * explicit values, or by parsing a settings file. TestListAdapter adds file-built items only when
 * exists() is true.
 */
package com.selletra.pro.util.adapters;

import com.selletra.pro.storageCommand.StorageCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtania.widget.view.RangeItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WidgetItem implements Serializable {
    public static final int BASE_ZONE_AMOUNT = 12;
    public static final int MIN_ZONES_ALLOWED = 2;
    private String name;
    private WidgetType widgetType;
    private String command;
    private float min;
    private float max;
    private int zoneAmount;
    /**
     * Package-private and set only by the name-and-tag constructor; the other constructors leave
     * it at 0.
     */
    int tag;
    private float animationTime;
    private boolean isExists;
    private ArrayList<RangeItem> rangeItems;
    /**
     * Gson needs this token to keep the element type when parsing the generic list.
     */
    public static final Type RANGE_ITEM_LIST_TYPE = new TypeToken<ArrayList<RangeItem>>() {
    }.getType();

    public int getTag() {
        return tag;
    }

    public WidgetItem(String name, int tag) {
        this(name);
        this.tag = tag;
    }

    public WidgetItem(WidgetType widgetType, String command, float min, float max, int zoneAmount, float animationTime) {
        this.name = "";
        this.widgetType = widgetType;
        this.command = command;
        this.min = min;
        this.max = max;
        setZoneAmount(zoneAmount);
        this.animationTime = animationTime;
    }

    public WidgetItem(String name) {
        this.name = name;
        this.widgetType = WidgetType.SPEEDOMETER_FULL;
        this.command = "";
        this.min = 0f;
        this.max = 100f;
        setZoneAmount(BASE_ZONE_AMOUNT);
        animationTime = 0.5f;
    }

    private void setZoneAmount(int zoneAmount) {
        // Counts outside 2..12 fall back to 12: 1 and 13 both become 12, while 5 stays 5.
        this.zoneAmount = zoneAmount < MIN_ZONES_ALLOWED || zoneAmount > BASE_ZONE_AMOUNT ? BASE_ZONE_AMOUNT : zoneAmount;
    }

    /**
     * Reads only the file's first line, split on ';' as type;command;min;max;zones;animationTime
     * with an optional seventh JSON field of range items, and uses the file name as the item name.
     * For "Half Circle;X1;0;200;20;0.3" the type is SPEEDOMETER_HALF, min 0, max 200, zones 20
     * clamped to 12 and animation 0.3. Too few fields or a non-numeric value throws to the caller,
     * and the reader is closed either way.
     */
    public WidgetItem(File settingsFile, Gson gson) throws Exception {
        String tempWidgetDataString;
        String[] parsedCmdString;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(settingsFile));
            this.name = settingsFile.getName();
            tempWidgetDataString = in.readLine();
            parsedCmdString = tempWidgetDataString.split(";");
            this.widgetType = WidgetType.getByValue(parsedCmdString[0]);
            this.command = parsedCmdString[1];
            ArrayList<String> commands = new ArrayList<String>();
            commands.add(command);
            try {
                // If the lookup throws, isExists keeps its default false and the item counts as
                // missing.
                this.isExists = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdByList(commands).size() > 0;
            } catch (Exception e) {
            }
            this.min = Float.parseFloat(parsedCmdString[2]);
            this.max = Float.parseFloat(parsedCmdString[3]);
            // Zones go through a float parse and an int cast, so "4.7" becomes 4.
            this.setZoneAmount((int) Float.parseFloat(parsedCmdString[4]));
            this.animationTime = Float.parseFloat(parsedCmdString[5]);
            if (parsedCmdString.length > 6) {
                tempWidgetDataString = parsedCmdString[6];
                rangeItems = gson.fromJson(tempWidgetDataString, RANGE_ITEM_LIST_TYPE);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public boolean exists() {
        return isExists;
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

    public WidgetItem setCommand(String command) {
        this.command = command;
        return this;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getZoneAmount() {
        return zoneAmount;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    @Override
    public String toString() {
        return name;
    }

    public float getAnimationTime() {
        return animationTime;
    }

    public void setRangeItems(ArrayList<RangeItem> rangeItems) {
        this.rangeItems = rangeItems;
    }

    public ArrayList<RangeItem> getRangeItems() {
        return rangeItems;
    }
}
