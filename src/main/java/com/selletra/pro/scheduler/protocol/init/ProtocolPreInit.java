/*
 * Runs the adapter reset sequence ATZ, ATRV, ATD, ATH0, ATE0, one command per call. Each call
 * first runs, by reflection, the post-action of the command just answered, then advances to the
 * next command. Post-actions can rewind the index so a command repeats, store chip name and v2.1
 * flags in ConnectionContext, and set the global state to INIT once echo-off is confirmed or
 * retries run out. A pending v2.1 confirmation request ends pre-init with null.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.Logger;

import java.lang.reflect.Method;

public class ProtocolPreInit extends AbstractProtocolHandler {

    /**
     * Post-action names must be public methods of this class taking (OBDResponse, Scope), since
     * getMethod looks them up by name.
     */
    private static final InitCmd[] PRE_INIT_CMD = new InitCmd[]{new InitCmd("ATZ", "loop10_check21"),
            new InitCmd("ATRV", ""),
            new InitCmd("ATD", "checkTerrible"),
            new InitCmd("ATH0", ""),
            new InitCmd("ATE0", "checkPreInit")
    };
    private static final int maxIndex = PRE_INIT_CMD.length;
    /**
     * A single budget of 10 retries shared by the ATZ and ATE0 checks.
     */
    private int tryCount = 10;
    private int currentCmdIndex = -1;
    /**
     * Kept so post-actions can reach the context, since their reflective signature has no Context
     * parameter.
     */
    Context context;

    @Override
    public OBDResponse handleNext(OBDResponse response, NewProtocolInit.Scope scope, Context _context) {
        context = _context;
        InitCmd cmd = getCurrentCmd();
        OBDResponse req = new OBDResponse();

        if (cmd != null && cmd.postAction != null && cmd.postAction.length() > 0) {
            //run post action
            try {

                // Any exception, including one thrown inside the post-action and wrapped by
                // invoke, is caught and ignored.
                Method m = ProtocolPreInit.class.getMethod(cmd.postAction, new Class<?>[]{OBDResponse.class, NewProtocolInit.Scope.class});
                m.invoke(this, response, scope);

            } catch (Exception e) {

            }
        }

        //check for next cmd

        if (getNextCmd() != null) {
            req.setCmd(getCurrentCmd().cmdName);
        } else {
            // Past the last command this returns a request with a null command rather than null.
            req.setCmd(null);


        }
        //v2.1 adapter confirmation requested: reset the flag and stop pre-init
        if (ConnectionContext.getConnectionContext().isRequestFor21confirmation()) {
            // The flag is set by checkTerrible on the ATD answer and is cleared here, so only one
            // call stops on it.
            ConnectionContext.getConnectionContext().setRequestFor21confirmation(false);
            req = null;
        }
        return req;
    }

    // Checks the ATZ answer; on failure repeats ATZ up to tryCount times,
    // then jumps to the last pre-init command
    public void loop10_check21(OBDResponse response, NewProtocolInit.Scope scope) {
        // Header size is reset on every ATZ answer, including repeats.
        ConnectionContext.getConnectionContext().setHeaderSize(0);
        String init = response.getRawValueTransport();
        boolean isFail = false;
        if (response.getTypeErrorTransport() == OBDResponse.ResponseTypeError.SUCCESS.getId() && init != null) {
            String normInit = init.trim().toUpperCase();
            if (normInit.startsWith("ATZ") || normInit.startsWith("ELM")) {
                // Removes the first "ATZ" echo, so an answer "ATZ", a newline and the chip text
                // stores just the chip text.
                String clrName = normInit.replaceFirst("ATZ", "").trim();
                ConnectionContext.getConnectionContext().setChipName(clrName);
                scope.setPreInitState(ProtocolPreInit.PreInitState.IN_PROGRESS);

                if (normInit.contains("2.1")) {
                    ConnectionContext.getConnectionContext().setIsAdapterVersion21(true);
                }

                ConnectionContext.getConnectionContext().onFirstDataReceived(context);
            } else {
                isFail = true;
                scope.setPreInitState(ProtocolPreInit.PreInitState.ATZ_FAIL);
            }
        } else {
            isFail = true;
            scope.setPreInitState(ProtocolPreInit.PreInitState.ATZ_FAIL);
        }

        if (isFail) {
            if (tryCount > 0) {
                // Steps the index back, so the advance in handleNext sends ATZ again, e.g. 0 to -1
                // and back to 0.
                pushBackCmd();
                tryCount--;
            } else {
                // Out of retries, the index moves to just before ATE0 so ATE0 is sent next and its answer is checked.
                getLastCmd();
                // getLastCmd sets the index to 4 and this moves it to 3, so the advance in
                // handleNext sends ATE0.
                pushBackCmd();
            }
        }

    }


    public void checkTerrible(OBDResponse response, NewProtocolInit.Scope scope) {

        // Marks the adapter only when ATZ already flagged v2.1 and the ATD answer contains "?" or
        // "v2.1"; a confirmation is requested unless the warning is set to be ignored.
        if (ConnectionContext.getConnectionContext().isAdapterVersion21() && (response.getRawValueTransport().contains("?") || response.getRawValueTransport().contains("v2.1"))) {
            Logger.debug(context, "Protocol Pre Init", "setIsAdapterTerrible(true): ATD=" + response.getRawValueTransport());
            ConnectionContext.getConnectionContext().setIsAdapterTerrible(true);
            if (!ConnectionContext.getConnectionContext().isIgnoreV21AdapterWarning()) {
                ConnectionContext.getConnectionContext().setRequestFor21confirmation(true);

            } else {
                ConnectionContext.getConnectionContext().setRequestFor21confirmation(false);
            }
        } else {
            ConnectionContext.getConnectionContext().setIsAdapterTerrible(false);
            ConnectionContext.getConnectionContext().setRequestFor21confirmation(false);
        }

    }


    public void checkPreInit(OBDResponse response, NewProtocolInit.Scope scope) {
        String echo = response.getRawValueTransport();

        // Trims and removes CR and LF, so "ATE0\rOK" with echo still on becomes "ATE0OK".
        String tmp = echo != null ? echo.trim().replace("\r", "").replace("\n", "") : "";

        if (echo != null && (tmp.equalsIgnoreCase("ATE0OK") || tmp.equalsIgnoreCase("OK"))) {
            //turn of ECHO succeded
            scope.setGlobalState(NewProtocolInit.GlobalState.INIT);
        } else {
            // ATE0 is repeated from the shared budget; once it reaches zero, the state moves to
            // INIT anyway.
            if (tryCount > 0) {
                pushBackCmd();
                tryCount--;
            } else {
                scope.setGlobalState(NewProtocolInit.GlobalState.INIT);
            }
        }
    }


    private void sleep(long tSleep) {
        try {
            Thread.sleep(tSleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public InitCmd getCurrentCmd() {
        if (currentCmdIndex >= 0 && currentCmdIndex < maxIndex) {
            return PRE_INIT_CMD[currentCmdIndex];
        } else {
            return null;
        }
    }

    public InitCmd getNextCmd() {
        InitCmd cmd = null;
        currentCmdIndex++;

        // No lower bound check is needed because pushBackCmd never leaves the index below -1
        // before this increment.
        if (currentCmdIndex < maxIndex) {
            cmd = PRE_INIT_CMD[currentCmdIndex];
        }
        return cmd;
    }

    public InitCmd getLastCmd() {
        // Jumps to ATE0 at index 4; callers step back with pushBackCmd so the next advance lands
        // on it.
        currentCmdIndex = maxIndex - 1;
        return PRE_INIT_CMD[currentCmdIndex];
    }

    public InitCmd pushBackCmd() {
        InitCmd cmd = null;
        // Used only inside a post-action, so the following getNextCmd repeats the command whose
        // answer just failed.
        currentCmdIndex--;

        if (currentCmdIndex >= 0 && currentCmdIndex < maxIndex) {
            cmd = PRE_INIT_CMD[currentCmdIndex];
        }
        return cmd;
    }

    public enum PreInitState {
        IN_PROGRESS, ATZ_FAIL
    }

}
