/*
 * Starts the command service with no hardware or preference checks. It sets the ping command,
 * starts CmdScheduler and reports done() right away, so a demo connection always succeeds.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.content.Context;
import android.content.Intent;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

public class DemoConnectionHelper implements IDoConnect {
    private String TAG = DemoConnectionHelper.class.getName();

    private Context context;
    private LifeObserver lifeObserver;

    public DemoConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
        Logger.debug(context, TAG, "create");
    }

    @Override
    public void connectTransportLevel() {
        OBDProtocolHelper.ping = "0100";
        postInitConnect();
    }

    private void postInitConnect() {
        final Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
        OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);
        lifeObserver.done();
    }
}
