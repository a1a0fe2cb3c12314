/*
 * Abstract base for commands whose values are computed rather than read from a sensor. It keeps
 * one display name, a unit string, a metric flag, color, tag, a logging flag and a list of
 * Messenger listeners. Subclasses supply getId and getResult and fill listCmdName, which
 * getCmdList returns as-is. The name backs toString and every description getter.
 */
package com.selletra.pro.command.virtual;

import android.os.Messenger;

import com.selletra.pro.command.AbstractCMD;
import com.selletra.pro.command.response.OBDResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicBaseVirtual extends AbstractCMD {
    private ArrayList<Messenger> listners = new ArrayList<>();
    /**
     * Starts empty, so getCmdList returns an empty list until a subclass adds command names.
     */
    protected ArrayList<String> listCmdName = new ArrayList<String>();
    private boolean isLogging = false;
    private String currentDesc = "";
    private String typeDescription = "";
    boolean isMetric;
    private int color;
    private int tag;
    private int numberView;

    public DynamicBaseVirtual(String name, String units, int isMetric) {
        // Any nonzero isMetric, such as 1 or -1, counts as metric.
        this.isMetric = isMetric != 0;
        this.typeDescription = units;
        this.currentDesc = name;
    }

    @Override
    public List<String> getCmdList() {
        return listCmdName;
    }

    public String toString() {
        return currentDesc;
    }

    final public void enableLogging() {
        this.isLogging = true;
    }

    final public void disableLogging() {
        this.isLogging = false;
    }

    final public boolean islogging() {
        return isLogging;
    }

    final public ArrayList<Messenger> getListener() {
        return listners;
    }

    /**
     * Replaces the list reference rather than copying it, so later addListner and removeListner
     * calls also change the caller's list.
     */
    final public void setListeners(ArrayList<Messenger> messenger) {
        this.listners = messenger;
    }

    final public void addListner(Messenger messenger) {
        this.listners.add(messenger);
    }

    final public void removeListner(Messenger messenger) {
        // ArrayList.remove(Object) drops only the first equal Messenger, so a listener added twice
        // stays registered once.
        this.listners.remove(messenger);
    }

    final public String getUnit() {
        return typeDescription;
    }

    final public String getDesc() {
        return currentDesc;
    }

    final public String longDesc() {
        return currentDesc;
    }

    final public String shortDesc() {
        return currentDesc;
    }

    @Override
    public abstract String getId();

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }
    @Override
    public double getMaxValue() {
        return 0;
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public abstract OBDResponse getResult(OBDResponse cmdResult);
}
