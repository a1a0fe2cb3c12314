/*
 * Protocol-init step for external connections. Each handleNext ignores the reply and returns the
 * next fixed command from OBDProtocolHelper.initProt, recording ATSP protocol numbers and ATH1
 * headers along the way. Once the list is used up it signals completion and either hands over to
 * POST_INIT or marks the connection connected.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.SharedPreferencesManager;

/**
 * Logic for external protocol init.
 * Uses predefined commands to init protocol, without any checks.
 */
public class ExternalProtocolHandler extends AbstractProtocolHandler {

    /**
     * Starts at -1 so the first getNextCmd returns entry 0.
     */
    private int currentCmdIndex = -1;
    private final int maxIndex = OBDProtocolHelper.initProt.length;

    @Override
    public OBDResponse handleNext(OBDResponse obdResponse, NewProtocolInit.Scope scope, Context context) {
        String cmd = getNextCmd();
        if (cmd != null) {
            if (cmd.contains("ATSP")) {
                // The text after ATSP must be a decimal number, e.g. ATSP6 sets protocol 6.
                int number = Integer.parseInt(cmd.replace("ATSP", ""));
                scope.setProtocol(number);
            }
            if (cmd.contains("ATH1")) {
                ConnectionContext.getConnectionContext().setCustomHeader(true);
            }
            OBDResponse result = new OBDResponse();
            result.setCmd(cmd);
            return result;
        } else {
            RxBus.INSTANCE.sendEvent("DONE_INIT_PROTOCOL");
            scope.setInitState(NewProtocolInit.InitState.INIT_FAST);
            // With OBD enabled, the POST_INIT state makes NewProtocolInit swap in its post-init
            // handler; otherwise the connection is finished here with the recorded protocol.
            if (SharedPreferencesManager.isEnableOBD(context)) {
                scope.setInitString("");
                scope.setGlobalState(NewProtocolInit.GlobalState.POST_INIT);
            } else {
                ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.CONNECTED, context, CmdScheduler.EVENT_DONE_INIT_PROTOCOL);
                ConnectionContext.getConnectionContext().setProtocol(String.valueOf(scope.getProtocol()), context);
            }
            return null;
        }
    }


    public String getNextCmd() {
        currentCmdIndex++;
        if (currentCmdIndex < maxIndex)
            return OBDProtocolHelper.initProt[currentCmdIndex];
        return null;
    }
}
