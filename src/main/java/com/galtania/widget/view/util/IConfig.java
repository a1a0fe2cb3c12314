/*
 * Contract through which widget configs store and return their colour ranges.
 */
package com.galtania.widget.view.util;

import com.galtania.widget.view.RangeItem;

import java.util.List;

public interface IConfig {
    void setRanges(List<RangeItem> ranges);
    List<RangeItem> getRanges();
}
