/*
 * Base for serializable checks of a numeric OBD response against a fixed threshold; each subclass
 * supplies the comparison in isSuccess.
 */
package com.selletra.pro.gui.activity.users_self_diag.conditions;

import android.content.Context;

import com.selletra.pro.command.response.OBDResponse;

import java.io.Serializable;

public abstract class USDCondition implements Serializable {

    protected double value;

    public USDCondition(double value) {
        this.value = value;
    }

    public abstract boolean isSuccess(Context context, OBDResponse response);
}
