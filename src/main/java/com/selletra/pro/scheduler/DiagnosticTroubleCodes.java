/*
 * Maps each trouble-code category to the OBD-II service id that reads it (03 stored, 07 pending,
 * 0A permanent) and to a string resource that names it for display.
 */
package com.selletra.pro.scheduler;

import android.support.annotation.StringRes;

import com.selletra.pro.R;

public enum DiagnosticTroubleCodes {
    STORED("03", R.string.tc_type_name_error),
    PENDING("07", R.string.tc_type_name_pending),
    PERMANENT("0A", R.string.tc_type_name_permanent);

    private String key;

    @StringRes
    private int nameStrId;

    DiagnosticTroubleCodes(String key, @StringRes int nameStrId){
        this.key = key;
        this.nameStrId = nameStrId;
    }

    public String getKey() {
        return key;
    }

    @StringRes
    public int getNameStrId() {
        return nameStrId;
    }
}
