package com.galtania.chartbuilder;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0d0024;
        public static final int activity_vertical_margin=0x7f0d0061;
        public static final int margin_text=0x7f0d00c0;
        public static final int textSize=0x7f0d0115;
    }
    public static final class drawable {
        public static final int bgr_graph=0x7f020072;
        public static final int ic_action_search=0x7f0200e7;
        public static final int ic_launcher=0x7f020107;
    }
    public static final class id {
        public static final int menu_settings=0x7f120456;
    }
    public static final class menu {
        public static final int activity_main=0x7f130000;
    }
    public static final class string {
        public static final int app_name=0x7f0a0411;
        public static final int hello_world=0x7f0a02aa;
        public static final int menu_settings=0x7f0a0302;
    }
    public static final class style {
        public static final int AppTheme=0x7f0e00ac;
    }
}
