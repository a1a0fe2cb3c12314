/*
 * Implements the action contract with empty bodies, so setting a bundle and running do nothing.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.os.Bundle;

public class USDSimpleNumericAction implements USDAction {


    @Override
    public void setBundle(Bundle bundle) {

    }

    @Override
    public void run(Context context) {

    }
}
