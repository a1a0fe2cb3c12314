/*
 * Steps through a list of mode query commands, "0100" then "0900" by default, using one
 * PIdsScheduler per mode. Each answer that carries a command goes back to the current scheduler.
 * When that scheduler has nothing more to send, the handler moves on to the scheduler for the next
 * mode.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.PIdsScheduler;

public class PidsHandler extends AbstractProtocolHandler {

    /**
     * Default mode list, used by the no-argument constructor; the first entry seeds the initial
     * scheduler.
     */
    public static final String[] pidsStartCMD = new String[]{"0100", "0900"};
    private PIdsScheduler pids;
    private int current = 0;
    private String[] modesArr;


    public PidsHandler(String modes[]) {
        // Clears the shared custom-header flag, which ProtocolPostInit reads when it decides
        // whether to switch headers on.
        ConnectionContext.getConnectionContext().setCustomHeader(false);
        modesArr = modes;
        pids = new PIdsScheduler(modesArr[0]);
    }

    public PidsHandler() {
        this(pidsStartCMD);
    }

    @Override
    public OBDResponse handleNext(OBDResponse response,
                                  NewProtocolInit.Scope scope,
                                  Context context) {
        if (response.getCmd() != null) {
            pids.putValue(response);
        }

        // Advances at most one mode per call; once the last mode's scheduler returns null, that
        // null is returned and the sequence ends.
        if (pids.next() == null && current < (modesArr.length - 1)) {
            current++;
            pids = new PIdsScheduler(modesArr[current]);
        }
        return pids.next();
    }

    public OBDResponse next() {
        return pids.next();
    }

}
