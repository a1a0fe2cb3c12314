/*
 * Implements the action contract with an empty constructor and empty bodies, so configuring or
 * running it has no effect.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.os.Bundle;

public class USDTroubleAction implements USDAction {


    public USDTroubleAction() {

    }

    @Override
    public void setBundle(Bundle bundle) {

    }

    @Override
    public void run(Context context) {

    }
}
