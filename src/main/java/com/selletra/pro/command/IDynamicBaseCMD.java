package com.selletra.pro.command;

import java.util.List;

/**
 * Command that can be flagged as supported and carries display metadata such as range, unit and
 * color.
 */
public interface IDynamicBaseCMD extends IBaseCMD {

    public boolean isSupported();

    /**
     * Returns the command itself so calls can be chained.
     */
    public IDynamicBaseCMD setSupported(boolean isSupported);

    /**
     * Get short command description
     * @return String
     * */
    public String shortDesc();

    /**
     * Get long command description
     * @return String
     * */
    public String longDesc();


    /**
     * Get min value
     * @return double
     * */
    public double getMinValue();

    /**
     * Get max value
     * @return double
     * */
    public double getMaxValue();


    /**
     * Get unit of result
     * @return String
     * */
    public String getUnit();

    /**
     * Get List short commands for measure.
     *
     * @return List<String>
     * */
    public List<String> getCmdList();


    /* get default color */
    public int getColor();

    public void setColor(int color);

}
