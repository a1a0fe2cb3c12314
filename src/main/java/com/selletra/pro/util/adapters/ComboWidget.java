package com.selletra.pro.util.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of on-screen widgets that the user combined and saved together.
 */
public class ComboWidget {
    private String name;
    private ArrayList<Widget> widgets;

    public ComboWidget(String name, ArrayList<Widget> widgets) {
        this.name = name;
        this.widgets = widgets;
    }

    public String getName() {
        return name;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
