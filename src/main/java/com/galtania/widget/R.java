package com.galtania.widget;

public final class R {

    public static final class attr {
        public static final int colors = 2130772419;
        public static final int colorsPositions = 2130772418;
        public static final int fillAlpha = 2130772384;
        public static final int fillSmoothLevel = 2130772386;
        public static final int lineSmoothLevel = 2130772385;
        public static final int numberitem = 2130772285;
        public static final int percent = 2130772286;
        public static final int realtime = 2130772383;
        public static final int scaleColor = 2130772387;
    }

    public static final class dimen {
        public static final int arrowWidth = 2131558499;
        public static final int circleRad = 2131558503;
        public static final int margin = 2131558591;
        public static final int scaleWidth = 2131558668;
        public static final int speedValuesOffsetX = 2131558670;
        public static final int speedValuesOffsetY = 2131558671;
    }

    public static final class layout {
        public static final int bar_indicator = 2130968668;
        public static final int main = 2130968817;
    }

    public static final class string {
        public static final int app_name = 2131362833;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131624107;
        public static final int AppTheme = 2131624108;
        public static final int gradient = 2131624521;
    }

    public static final class styleable {
        public static final int BarIndicator_numberitem = 0;
        public static final int BarIndicator_percent = 1;
        public static final int Drawer_fillAlpha = 1;
        public static final int Drawer_fillSmoothLevel = 3;
        public static final int Drawer_lineSmoothLevel = 2;
        public static final int Drawer_realtime = 0;
        public static final int Drawer_scaleColor = 4;
        public static final int GradientView_colors = 1;
        public static final int GradientView_colorsPositions = 0;
        public static final int[] BarIndicator = {com.galtania.widget.R.attr.numberitem, com.galtania.widget.R.attr.percent};
        public static final int[] Drawer = {com.galtania.widget.R.attr.realtime, com.galtania.widget.R.attr.fillAlpha, com.galtania.widget.R.attr.lineSmoothLevel, com.galtania.widget.R.attr.fillSmoothLevel, com.galtania.widget.R.attr.scaleColor};
        public static final int[] GradientView = {com.galtania.widget.R.attr.colorsPositions, com.galtania.widget.R.attr.colors};
    }
}
