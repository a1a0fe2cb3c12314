/*
 * Maps an integer id to a chart color and a stroke width by taking it modulo each table's length;
 * e.g. id 7 picks the second color.
 */
package com.galtania.chartbuilder.util;

public class StyleCollector {
    private static final int[] Colors = {0xFF66CC66, 0xFF1565C0, 0xFFFF6600, 0xFFCCCC33, 0xFFCC3333, 0xFF33CCCC};
    private static final int[] strokeWidth = {5};

    public static int getColor(int instanceId) {
        return Colors[instanceId % Colors.length];
    }

    public static int getStrokeWidth(int id) {
        return strokeWidth[id % strokeWidth.length];
    }
}
