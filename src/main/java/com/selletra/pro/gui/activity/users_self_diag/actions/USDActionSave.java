package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selletra.pro.service.Journal;

public class USDActionSave implements USDAction {

    private Bundle bundle;

    public USDActionSave() {

    }

    @Override
    public void setBundle(Bundle bundle) {
        // Keeps its own copy of the bundle's mappings, so later changes made by the caller do not
        // reach this action.
        this.bundle = new Bundle(bundle);
    }

    @Override
    public void run(Context context) {


        Intent broadcastIntent = new Intent();
        // Broadcasts with the journal action, carrying the bundle given to setBundle as extras.
        broadcastIntent.setAction(Journal.BROADCAST_KEY_JOURNAL);
        broadcastIntent.putExtras(bundle);
        context.sendBroadcast(broadcastIntent);

    }
}
