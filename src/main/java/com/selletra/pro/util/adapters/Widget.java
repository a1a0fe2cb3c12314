/*
 * Holds a widget's display settings: its name, the command it shows, its x/y position, text size
 * and length, and text and background colors. Equality and hash use only the command, so two
 * widgets with the same command but different names or positions count as the same in sets and
 * maps.
 */
package com.selletra.pro.util.adapters;

import android.graphics.Color;

public class Widget {
    private String name;
    private String cmd;
    private int x;
    private int y;
    private int textSize;
    private int textLength;
    private int textColor;
    private int backgroundColor;
    public static final int MIN_TEXT_SIZE_VALUE = 30;
    public static final int MIN_TEXT_LENGTH_VALUE = 2;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }


    public Widget(String name, String cmd, int x, int y, int textSize, int textLength, int textColor, int backgroundColor) {
        this.name = name;
        this.cmd = cmd;
        this.x = x;
        this.y = y;
        this.textSize = textSize;
        this.textLength = textLength;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Short form for a new widget: x and y start at 0, text size 30, text length 2, opaque white
     * text and a black background with alpha 150 of 255, about 59% opaque.
     */
    public Widget(String name, String cmd) {
        this.name = name;
        this.cmd = cmd;
        this.textSize = MIN_TEXT_SIZE_VALUE;
        this.textLength = MIN_TEXT_LENGTH_VALUE;
        this.textColor = Color.rgb(255, 255, 255);
        this.backgroundColor = Color.argb(150, 0, 0, 0);
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextLength() {
        return textLength;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Comparing by getClass means a subclass instance is never equal to a plain Widget.
        if (o == null || getClass() != o.getClass()) return false;

        Widget widget = (Widget) o;

        return cmd.equals(widget.cmd);

    }

    @Override
    public int hashCode() {
        return cmd.hashCode();
    }
}
