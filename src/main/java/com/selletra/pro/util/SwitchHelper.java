/*
 * Loads a line-based layout of switch items into one shared map keyed by integer id. addElement
 * takes each line with a section number: section 0 sets the static sizes in SwitchItem, section 1
 * creates items, and section 2 attaches command states to items already loaded.
 */
package com.selletra.pro.util;

import java.util.HashMap;
import java.util.Map;

public class SwitchHelper {
    Map<Integer, SwitchItem> elements = new HashMap<>();
    private static SwitchHelper switchHelper;


    public Map<Integer, SwitchItem> getElements() {
        return elements;
    }

    private SwitchHelper() {

    }

    public static SwitchHelper getInstance() {
        if (switchHelper == null) {
            switchHelper = new SwitchHelper();
        }
        return switchHelper;
    }

    public void addElement(String read, int i) {
        // Null lines and lines starting with // are skipped; this check runs before trimming.
        if (read != null && !read.startsWith("//")) {
            switch (i) {
                case 0:
                    generalPart(read.trim());
                    // Each general line empties the map, so every section 0 line must come before
                    // the section 1 lines or the loaded items are lost.
                    elements.clear();
                    break;
                case 1:
                    viewPart(read.trim());
                    break;
                case 2:
                    commandPart(read.trim());
                    break;
                case 3:
                    listCmdPart(read.trim());
                    break;
            }
        }
    }

    private void generalPart(String read) {
        String[] s = read.split(":");
        if (s.length >= 2) {
            switch (s[0]) {
                case "columns":
                    // Example: "columns: 4" splits into "columns" and " 4" and sets maxColumns to
                    // 4; unknown keys are ignored, and a non-number throws NumberFormatException.
                    SwitchItem.maxColumns = Integer.parseInt(s[1].trim());
                    break;
                case "heightLine":
                    SwitchItem.height = Integer.parseInt(s[1].trim());
                    break;
                case "textSize":
                    SwitchItem.textSize = Integer.parseInt(s[1].trim());
                    break;
            }
        }
    }

    private void viewPart(String read) {
        String[] s = read.split(",");
        if (s.length >= 5) {
            // Lines with fewer than five comma fields are skipped; a repeated id replaces the
            // earlier item.
            elements.put(Integer.parseInt(s[0].trim()), new SwitchItem(s));
        }
    }

    private void commandPart(String read) {
        String[] s = read.split(",");
        // The id in the first field must belong to an item loaded earlier from section 1.
        elements.get(Integer.parseInt(s[0].trim())).updateCMD(s);
    }

    private void listCmdPart(String read) {
        read.split(",");
    }
}
