package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selletra.pro.service.Journal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class USDActionSave implements USDAction {

    // The bundle's values, kept in a map so that the action can be saved with its rule.
    private HashMap<String, Serializable> bundle = new HashMap<>();

    public USDActionSave() {

    }

    @Override
    public void setBundle(Bundle bundle) {
        // Keeps its own copy of the bundle's mappings, so later changes made by the caller do not
        // reach this action.
        this.bundle.clear();
        for (String key : bundle.keySet()) {
            this.bundle.put(key, (Serializable) bundle.get(key));
        }
    }

    @Override
    public void run(Context context) {


        Intent broadcastIntent = new Intent();
        // Broadcasts with the journal action, carrying the bundle given to setBundle as extras.
        broadcastIntent.setAction(Journal.BROADCAST_KEY_JOURNAL);
        for (Map.Entry<String, Serializable> extra : bundle.entrySet()) {
            broadcastIntent.putExtra(extra.getKey(), extra.getValue());
        }
        context.sendBroadcast(broadcastIntent);

    }
}
