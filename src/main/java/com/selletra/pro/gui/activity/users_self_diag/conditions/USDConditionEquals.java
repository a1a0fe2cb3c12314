/*
 * Passes only when the response has a numeric result exactly equal to the stored value: 12.0
 * matches 12, but 12.0001 does not. The result is read only after isNumericReady returns true.
 */
package com.selletra.pro.gui.activity.users_self_diag.conditions;

import android.content.Context;

import com.selletra.pro.command.response.OBDResponse;

public class USDConditionEquals extends USDCondition {

    public USDConditionEquals(double value) {
        super(value);
    }

    @Override
    public String toString() {
        return "Equal " + value;
    }

    @Override
    public boolean isSuccess(Context context, OBDResponse response) {
        return response.isNumericReady() && response.getNumericResult().doubleValue() == value;
    }
}
