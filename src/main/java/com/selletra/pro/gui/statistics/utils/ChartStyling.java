/*
 * Groups fixed chart style settings into enum constants: axis and legend styles paired under
 * ChartStyling, plus separate line and bar styles. Each constant only carries resource ids, sizes
 * and flags through getters, so applying them to a chart and resolving the ids to real colours is
 * left to the code that reads them. Colour fields marked @ColorRes are colour resource ids. The
 * legend text colour is a theme attribute id, so it has to be resolved against the current theme
 * rather than loaded directly.
 */
package com.selletra.pro.gui.statistics.utils;

import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;

import com.selletra.pro.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ChartStyling {
    /**
     * The only chart style; it pairs the base axis style with the base legend style.
     */
    BASE(AxisStyle.BASE, LegendStyle.BASE);

    private final AxisStyle axisStyle;
    private final LegendStyle legendStyle;

    ChartStyling(AxisStyle axisStyle, LegendStyle legendStyle) {
        this.axisStyle = axisStyle;
        this.legendStyle = legendStyle;
    }

    public AxisStyle getAxisStyle() {
        return axisStyle;
    }

    public LegendStyle getLegendStyle() {
        return legendStyle;
    }


    /**
     * X and Y axis line and label colours, plus the X label text size and the vertical offset of
     * the X labels.
     */
    public enum AxisStyle {

        /**
         * All four axis colours share one resource, with X labels at size 12 and offset 5.
         */
        BASE(R.color.blue_a1, R.color.blue_a1, R.color.blue_a1, R.color.blue_a1, 12f, 5f);

        @ColorRes
        private final int colorXAxis;
        @ColorRes
        private final int colorYAxis;
        @ColorRes
        private final int colorXText;
        @ColorRes
        private final int colorYText;

        /**
         * Used only for the X axis; there is no matching Y text size.
         */
        private final float xTextSize;

        private final float xTextYOffset;

        AxisStyle(@ColorRes int colorXAxis, @ColorRes int colorYAxis, @ColorRes int colorXText, @ColorRes int colorYText, float xTextSize, float xTextYOffset) {
            this.colorXAxis = colorXAxis;
            this.colorYAxis = colorYAxis;
            this.colorXText = colorXText;
            this.colorYText = colorYText;
            this.xTextSize = xTextSize;
            this.xTextYOffset = xTextYOffset;
        }

        @ColorRes
        public int getColorXAxis() {
            return colorXAxis;
        }

        @ColorRes
        public int getColorYAxis() {
            return colorYAxis;
        }

        @ColorRes
        public int getColorXText() {
            return colorXText;
        }

        @ColorRes
        public int getColorYText() {
            return colorYText;
        }

        public float getxTextSize() {
            return xTextSize;
        }

        public float getxTextYOffset() {
            return xTextYOffset;
        }
    }


    /**
     * Legend visibility, text colour and text size.
     */
    public enum LegendStyle {

        /**
         * Enabled legend whose text colour comes from a theme attribute, with text size 15.
         */
        BASE(true, R.attr.style_color_r8, 15);

        private final boolean isEnabled;
        @AttrRes
        private final int colorText;
        private final float textSize;

        /**
         * The size is passed as an int and widened to float when stored.
         */
        LegendStyle(boolean isEnabled, @AttrRes int colorText, int textSize) {
            this.isEnabled = isEnabled;
            this.colorText = colorText;
            this.textSize = textSize;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        @AttrRes
        public int getColorText() {
            return colorText;
        }

        public float getTextSize() {
            return textSize;
        }
    }
    

    /**
     * Data line styles: BASE is a solid line, and PREVIOUS is a dashed line in different colours.
     */
    public enum LineStyle {

        /**
         * BASE is not dashed, so its dash lengths are null; callers must check isDashed() before
         * unboxing getLineLength() or getSpaceLength().
         */
        BASE(R.color.green_3, android.R.color.transparent, R.color.yellow, 3f, 3f, false, null, null),
        /**
         * PREVIOUS draws dashes 20 long with gaps 5 long, and uses a semi-transparent circle
         * colour.
         */
        PREVIOUS(R.color.green_2, android.R.color.transparent, R.color.yellow_transparent, 3f, 3f, true, 20f, 5f);

        @ColorRes
        private final int colorLine;
        @ColorRes
        private final int colorValue;
        @ColorRes
        private final int colorCircle;

        private final float lineWidth;
        private final float circleRadius;
        private final boolean isDashed;
        /**
         * Boxed so that styles without dashes can leave these as null.
         */
        private final Float lineLength;
        private final Float spaceLength;

        /**
         * Uses a transparent value colour in both styles, so value labels drawn with it do not
         * show.
         */
        LineStyle(@ColorRes int colorLine, @ColorRes int colorValue, @ColorRes int colorCircle, float lineWidth, @Nullable float circleRadius, @Nullable boolean isDashed, Float lineLength, Float spaceLength) {
            this.colorLine = colorLine;
            this.colorValue = colorValue;
            this.colorCircle = colorCircle;
            this.lineWidth = lineWidth;
            this.circleRadius = circleRadius;
            this.isDashed = isDashed;
            this.lineLength = lineLength;
            this.spaceLength = spaceLength;
        }

        @ColorRes
        public int getColorLine() {
            return colorLine;
        }

        @ColorRes
        public int getColorValue() {
            return colorValue;
        }

        @ColorRes
        public int getColorCircle() {
            return colorCircle;
        }

        public float getLineWidth() {
            return lineWidth;
        }

        public float getCircleRadius() {
            return circleRadius;
        }

        public boolean isDashed() {
            return isDashed;
        }

        public Float getLineLength() {
            return lineLength;
        }

        public Float getSpaceLength() {
            return spaceLength;
        }
    }

    /**
     * Bar styles: one colour for single bars, two colours for the paired-bar style, and a bordered
     * style.
     */
    public enum BarStyle {

        /**
         * Only PREV has a border width above zero, so only its border colour is visible.
         */
        BASE(true, Collections.singletonList(R.color.blue_a2), android.R.color.transparent, R.color.blue_a2, 0f),
        /**
         * Two colours, one for each bar in a pair; the list order decides which bar gets which
         * colour.
         */
        DOUBLE_BAR(true, Arrays.asList(R.color.red, R.color.yellow), android.R.color.transparent, R.color.red, 0f),
        PREV(true, Collections.singletonList(R.color.blue_a1_transparent), android.R.color.transparent, R.color.blue_a1, 1f);

        private final boolean isHighlightEnabled;
        /**
         * Built with singletonList or Arrays.asList, so the list has a fixed size and cannot be
         * added to.
         */
        private final List<Integer> colors;
        @ColorRes
        private final int colorValue;
        @ColorRes
        private final int colorBorder;

        private final float borderWidth;

        /**
         * All three styles enable highlighting and use a transparent value colour.
         */
        BarStyle(@ColorRes boolean isHighlightEnabled, @ColorRes List<Integer> colors, @ColorRes int colorValue, @ColorRes int colorBorder, float borderWidth) {
            this.isHighlightEnabled = isHighlightEnabled;
            this.colors = colors;
            this.colorValue = colorValue;
            this.colorBorder = colorBorder;
            this.borderWidth = borderWidth;
        }

        public boolean isHighlightEnabled() {
            return isHighlightEnabled;
        }

        public List<Integer> getColors() {
            return colors;
        }

        @ColorRes
        public int getColorValue() {
            return colorValue;
        }

        @ColorRes
        public int getColorBorder() {
            return colorBorder;
        }

        public float getBorderWidth() {
            return borderWidth;
        }
    }
}
