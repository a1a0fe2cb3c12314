/*
 * Callback that receives each updated value as a string.
 */
package com.selletra.pro.gui.activity.obd_base;

public interface DataObserver {

    void updatedValue(String value);

}
