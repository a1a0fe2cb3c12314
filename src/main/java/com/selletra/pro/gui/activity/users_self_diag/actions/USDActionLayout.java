package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * An action that keeps its own copy of the given bundle. run only shows a long "Layout" toast and
 * does not read the bundle, which is therefore not saved with the rule.
 */
public class USDActionLayout implements USDAction {

    transient Bundle bundle;


    public USDActionLayout() {

    }

    @Override
    public void setBundle(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    @Override
    public void run(Context context) {
        Toast.makeText(context, "Layout", Toast.LENGTH_LONG).show();
    }
}
