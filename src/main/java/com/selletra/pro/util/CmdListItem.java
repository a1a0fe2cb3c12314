/*
 * Holds the metadata of one command as a list entry: code, description, metric and imperial units,
 * value range, timeout and tag. One constructor marks the item as an internal sensor that needs no
 * OBD connection. The other constructors parse text ranges through init. getUnit picks the unit
 * from the app-wide metric setting.
 */
package com.selletra.pro.util;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.AbstractCMD;
import com.selletra.pro.command.response.OBDResponse;

import java.util.List;

public class CmdListItem extends AbstractCMD {
    /**
     * Values for the public tag field.
     */
    public static final int ITEM_TAG_PRESELECT = 1;
    public static final int ITEM_TAG_DEFAULT = 0;

    public String cmdCode = null;
    public String cmdClassName = null;
    public String cmdDesc = null;
    public String cmdResType = null;
    public String cmdImpType = null;
    public Double cmdMaxValue = null;
    public Double cmdMinValue = null;
    private int color;
    public int cmdTimeOut = 0;
    public int tag = 0;
    /**
     * Set only by the sensor constructor and shown in toString.
     */
    private int type = 0;
    private boolean isiIternalSensors = false;
    public CmdListItem(){
    }
    /**
     * cmdClassName is not stored here, and min and max stay null.
     */
    public CmdListItem(String pid, String cmdClassName, String desc, String metricUnit, String imperialUnit, int type){
        isiIternalSensors = true;
        this.cmdCode = pid;
        this.cmdDesc = desc;
        this.cmdResType = metricUnit;
        this.cmdImpType = imperialUnit;
        this.type = type;
    }
    /**
     * cmdTimeOut must be an integer string. Otherwise NumberFormatException reaches the caller
     * before any field is set.
     */
    public CmdListItem(String pid, String cmdClassName, String desc, String metricUnit, String imperialUnit, String cmdMinValue, String cmdMaxValue, String cmdTimeOut, int tag) throws NumberFormatException {
        this.init(pid, cmdClassName, desc, metricUnit, imperialUnit, cmdMinValue, cmdMaxValue, Integer.parseInt(cmdTimeOut), tag);
    }

    public CmdListItem(String pid, String cmdClassName, String desc, String metricUnit, String imperialUnit, String cmdMinValue, String cmdMaxValue, int cmdTimeOut, int tag) {
        this.init(pid, cmdClassName, desc, metricUnit, imperialUnit, cmdMinValue, cmdMaxValue, cmdTimeOut, tag);
    }

    /**
     * False only for items built with the sensor constructor.
     */
    public boolean isNeedObdCon(){
        return !isiIternalSensors;
    }

    /**
     * Both timeout forms end here, so the range parsing is shared.
     */
    private void init(String pid, String cmdClassName, String desc, String metricUnit, String imperialUnit, String cmdMinValue, String cmdMaxValue, int cmdTimeOut, int tag) {
        this.cmdCode = pid;
        this.cmdClassName = cmdClassName;
        this.cmdDesc = desc;
        this.cmdResType = metricUnit;
        this.cmdImpType = imperialUnit;
        this.cmdTimeOut = cmdTimeOut;
        this.tag = tag;

        // Null or non-numeric text becomes NaN instead of failing: "120" gives 120.0, while "" or
        // "n/a" gives NaN.
        try {
            this.cmdMaxValue = Double.parseDouble(cmdMaxValue);
        } catch (Exception ex) {
            this.cmdMaxValue = Double.NaN;
        }

        try {
            this.cmdMinValue = Double.parseDouble(cmdMinValue);
        } catch (Exception ex) {
            this.cmdMinValue = Double.NaN;
        }
    }

    @Override
    public List<String> getCmdList() {
        return null;
    }

    @Override
    public String getId() {
        // The command code serves as the id.
        return cmdCode;
    }

    @Override
    public int getColor() {        return color;    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public void setTag(int tag) {

    }

    @Override
    public String getDesc() {
        return cmdDesc;    }

    @Override
    public String longDesc() {
        return null;
    }

    @Override
    public String shortDesc() {
        return null;
    }

    @Override
    public String getUnit() {
        // Reads the global metric flag on each call, so a unit switch takes effect without
        // rebuilding the item.
        return BaseContext.isMetric() ? cmdResType : cmdImpType;
    }

    @Override
    public double getMaxValue() {
        // Unboxes the Double, and a NaN stored by init comes back as NaN.
        return cmdMaxValue;    }

    @Override
    public double getMinValue() {        return cmdMinValue;    }

    @Override
    public OBDResponse getResult(OBDResponse buffer) {
        return null;
    }

    @Override
    public String toString() {
        return "CmdListItem{" +
                "cmdCode='" + cmdCode + '\'' +
                ", cmdClassName='" + cmdClassName + '\'' +
                ", cmdDesc='" + cmdDesc + '\'' +
                ", cmdResType='" + cmdResType + '\'' +
                ", cmdImpType='" + cmdImpType + '\'' +
                ", cmdMaxValue=" + cmdMaxValue +
                ", cmdMinValue=" + cmdMinValue +
                ", color=" + color +
                ", cmdTimeOut=" + cmdTimeOut +
                ", tag=" + tag +
                ", type=" + type +
                ", isiIternalSensors=" + isiIternalSensors +
                '}';
    }
}
