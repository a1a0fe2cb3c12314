/*
 * Passes when the numeric result is strictly below the stored value, so a reading of 50 fails a
 * limit of 50. The short-circuit && makes an unready response fail without reading its result.
 */
package com.selletra.pro.gui.activity.users_self_diag.conditions;

import android.content.Context;

import com.selletra.pro.command.response.OBDResponse;

public class USDConditionLess extends USDCondition {

    public USDConditionLess(double value) {
        super(value);
    }

    @Override
    public String toString() {
        return "Less then " + value;
    }

    @Override
    public boolean isSuccess(Context context, OBDResponse response) {
        return response.isNumericReady() && response.getNumericResult() < value;
    }
}
