package com.selletra.pro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selletra.pro.common.Constants;

/**
 * Registered for CONNECTIVITY_ACTION; when the network is lost it posts CONNECTIVITY_CHANGE on
 * RxBus, which screens that need the network answer with the no-network dialog.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Connectivity.isConnected(context)) {
            RxBus.INSTANCE.sendEvent(Constants.Events.CONNECTIVITY_CHANGE);
        }
    }
}
