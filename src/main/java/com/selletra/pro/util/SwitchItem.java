/*
 * Holds one on-screen switch: its grid position, a displayed name, a command and colors, plus a
 * set of states keyed by command. updateCMD registers each state from a comma-split line.
 * setResult later picks the positive or negative state by testing a response value, and overwrites
 * the current name, command and colors. Column count, row height and text size are static and
 * shared by all items.
 */
package com.selletra.pro.util;

import android.graphics.Color;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SwitchItem {
    int currentColor = Color.parseColor("#777777");
    int CurrentColorText = Color.parseColor("#aaaaaa");
    String currentName;
    String currentCMD;
    int columnsStart;
    int columnsEnd;
    int line;
    /**
     * SwitchHelper writes these while loading general lines; until then they hold 0.
     */
    static int maxColumns;
    static int height;
    static int textSize;
    Map<String, ItemStateSupport> stateSupportMap = new HashMap<>();

    private class ItemStateSupport {
        String condition;
        String positiveName;
        String negativeName;
        String positiveCMD;
        String negativeCMD;

        int positiveColor = Color.parseColor("#777777");
        int positiveColorText = Color.parseColor("#aaaaaa");
        int negativeColor = Color.parseColor("#777777");
        int negativeColorText = Color.parseColor("#aaaaaa");

        /**
         * The key is field 1 and the condition field 2; the positive command and name are fields 3
         * and 4, the negative command and name fields 5 and 6, and fields 7 to 10 are color
         * strings for Color.parseColor.
         */
        ItemStateSupport(String[] CMDparams) {
            condition = CMDparams[2].trim();
            positiveName = CMDparams[4].trim();
            negativeName = CMDparams[6].trim();
            positiveCMD = CMDparams[3].trim();
            negativeCMD = CMDparams[5].trim();
            // Colors are read only when all four are present (more than 10 fields). Without
            // colors, both states keep the default colors.
            if (CMDparams.length > 10) {
                Log.i("color", "color " + CMDparams[7]);
                positiveColor = Color.parseColor(CMDparams[7]);
                positiveColorText = Color.parseColor(CMDparams[8]);
                negativeColor = Color.parseColor(CMDparams[9]);
                negativeColorText = Color.parseColor(CMDparams[10]);
            }
        }

    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getCurrentColorText() {
        return CurrentColorText;
    }

    public static int getMaxColumns() {
        return maxColumns;
    }

    public static int getHeight() {
        return height;
    }

    public static int getTextSize() {
        return textSize;
    }

    public String getCurrentName() {
        return currentName;
    }

    public String getCurrentCMD() {
        return currentCMD;
    }

    public Set<String> getCMDSet() {
        return stateSupportMap.keySet();
    }

    public void setResult(String cmd, String value) {
        // cmd must be a key registered through updateCMD.
        ItemStateSupport support = stateSupportMap.get(cmd);
        Log.i("setResult", cmd + ":" + value + ":" + support.condition);
        // Matching is a substring test: with condition "ON", a value of "STATE ON" selects the
        // positive state and "OFF" the negative one.
        if (value.contains(support.condition)) {
            currentName = support.positiveName;
            currentCMD = support.positiveCMD;
            currentColor = support.positiveColor;
            CurrentColorText = support.positiveColorText;
        } else {
            currentName = support.negativeName;
            currentCMD = support.negativeCMD;
            currentColor = support.negativeColor;
            CurrentColorText = support.negativeColorText;
        }
    }

    public SwitchItem(String[] s) {
        currentName = s[1];
        line = Integer.parseInt(s[2].trim());
        // A column range such as "1-2" gives start 1 and end 2; a single "3" gives start and end
        // 3.
        if (s[3].contains("-")) {
            columnsStart = Integer.parseInt(s[3].split("-")[0].trim());
            columnsEnd = Integer.parseInt(s[3].split("-")[1].trim());
        } else {
            columnsStart = columnsEnd = Integer.parseInt(s[3].trim());
        }
        currentCMD = s[4].trim();
    }

    public int getColumnsStart() {
        return columnsStart;
    }

    public int getColumnsEnd() {
        return columnsEnd;
    }

    public int getLine() {
        return line;
    }

    public void updateCMD(String[] CMDparams) {
        // A second state line with the same key replaces the first.
        stateSupportMap.put(CMDparams[1].trim(), new ItemStateSupport(CMDparams));
    }
}
