/*
 * Builds an init command list once, on the first call, and hands out one command per call. The
 * list comes either from the scope's protocol and init string or from a custom semicolon-separated
 * string. After each answer, the command just sent may name a post-action method, which is invoked
 * by reflection with the answer and the scope; these methods sleep, change the scope's global
 * state or clear the list. A null return means the list is exhausted.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PredefinedProtocolInitHandler extends AbstractProtocolHandler {


    private final int SLOW_INIT_SLEEP_TIME = 500;
    private final int FAST_INIT_SLEEP_TIME = 100;

    String custom = null;
    private ArrayList<InitCmd> cmdArray = new ArrayList<InitCmd>();
    /**
     * Stays at -1 until the first command is handed out; getNextCmd advances it before each send,
     * so between calls it indexes the command whose answer arrives next.
     */
    private int currentCmdIndex = -1;
    /**
     * Compared with scope.attempts to choose sleep lengths in handleATPC and pushProtocol.
     */
    public static int MAX_REPEAT = 4;

    public PredefinedProtocolInitHandler() {
    }

    public PredefinedProtocolInitHandler(String custom) {
        this.custom = custom;
    }

    @Override
    public OBDResponse handleNext(OBDResponse response,
                                  NewProtocolInit.Scope scope,
                                  Context context) {

        // Index is -1 only on the first call, so the command list is built once.
        if (currentCmdIndex < 0) {
            //init commands array
            if (custom != null) {
                customInitPredScope(scope);
            } else {
                initInit(scope);
            }
        }

        scope.getInitState();
        //run init or check pids command
        InitCmd cmd = getCurrentCmd();
        OBDResponse req = new OBDResponse();

        if (cmd != null && cmd.postAction != null && cmd.postAction.length() > 0) {
            //run post action
            try {
                // getMethod finds only public methods taking (OBDResponse, Scope), so post-action
                // names must match such a method; lookup and invocation errors are caught and
                // ignored, so an unmatched name has no effect.
                Method m = PredefinedProtocolInitHandler.class.getMethod(cmd.postAction, new Class<?>[]{OBDResponse.class, NewProtocolInit.Scope.class});
                m.invoke(this, response, scope);

            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }

        //check for next cmd
        if (getNextCmd() != null) {
            // getNextCmd has already moved the index, so this reads the same entry it returned.
            req.setCmd(getCurrentCmd().cmdName);
        } else {
            // Null, rather than a request with no command, signals the end of this handler.
            req = null;
        }
        return req;
    }


    private void initInit(NewProtocolInit.Scope scope) {


        int protocol = scope.getProtocol();

        // Protocols 0 to 15 fit one hex digit, e.g. 10 gives "ATSPA"; outside that range only ATPC
        // is queued.
        if (protocol >= 0 && protocol < 16) {
            // Blank entries are dropped, e.g. "ATL0;;ATS0" yields two commands.
            String list[] = scope.getInitString().split(";");

            for (String s : list) {
                if (s != null && s.trim().length() > 0) {
                    cmdArray.add(new InitCmd(s, ""));
                }
            }

            cmdArray.add(new InitCmd("ATST FF", ""));
            String tcmd = "ATSP" + Integer.toHexString(protocol).toUpperCase();
            cmdArray.add(new InitCmd(tcmd, "pushProtocol"));
            // 0100 is queued twice, and only the second answer goes to handle0100.
            cmdArray.add(new InitCmd("0100", ""));
            cmdArray.add(new InitCmd("0100", "handle0100"));
        }
        //ATPC
        cmdArray.add(new InitCmd("ATPC", "handleATPC"));
    }

    private void customInitPredScope(NewProtocolInit.Scope scope) {

        String list[] = custom.split(";");

        for (String s : list) {
            if (s != null && s.trim().length() > 0) {
                // Uppercased before the prefix test, so "atsp6" also gets pushProtocol.
                s = s.toUpperCase();
                if (s.startsWith("ATSP")) {
                    cmdArray.add(new InitCmd(s, "pushProtocol"));
                } else {
                    cmdArray.add(new InitCmd(s, ""));
                }
            }
        }

        // The custom list gets no ATPC, so handleATPC never runs on this path.
        cmdArray.add(new InitCmd("0100", ""));
        cmdArray.add(new InitCmd("0100", "handle0100"));
    }

    /**
     * POST_INIT is set only when check0100Answer accepts the answer; otherwise no state changes
     * and the next command is ATPC, or null on the custom path.
     */
    public void handle0100(OBDResponse response, NewProtocolInit.Scope scope) {
        if (check0100Answer(response, scope)) {
            scope.setGlobalState(NewProtocolInit.GlobalState.POST_INIT);
        }
    }

    /**
     * Clearing the list makes the next getNextCmd return null, ending this handler. Example:
     * attempts 1 is below MAX_REPEAT 4, so it sleeps 5000 ms, drops to 0, and the protocol is set
     * to -1 with the close flag reset.
     */
    public void handleATPC(OBDResponse response, NewProtocolInit.Scope scope) {
        ConnectionContext.getConnectionContext().setIsProtocolCallClose(true);
        cmdArray.clear();
        scope.setGlobalState(NewProtocolInit.GlobalState.PRE_INIT);
        if (scope.attempts < MAX_REPEAT) {
            sleep(5000);
        } else {
            sleep(1000);
        }
        scope.attempts--;
        if (scope.attempts <= 0) {
            scope.setProtocol(-1);
            ConnectionContext.getConnectionContext().setIsProtocolCallClose(false);
        }
    }

    /**
     * Runs after the ATSP answer and pauses 1 s only while attempts is below MAX_REPEAT.
     */
    public void pushProtocol(OBDResponse response, NewProtocolInit.Scope scope) {
        if (scope.attempts < MAX_REPEAT) {
            sleep(1000);
        }
    }

    private void sleep(long tSleep) {
        try {
            Thread.sleep(tSleep);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    private InitCmd getCurrentCmd() {
        InitCmd cmd = null;
        if (currentCmdIndex > -1 && currentCmdIndex < cmdArray.size()) {
            cmd = cmdArray.get(currentCmdIndex);
        }
        return cmd;
    }

    /**
     * Increments before the bounds check, so once past the end the index keeps growing and every
     * later call returns null.
     */
    private InitCmd getNextCmd() {
        InitCmd cmd = null;
        currentCmdIndex++;
        if (currentCmdIndex > -1 && currentCmdIndex < cmdArray.size()) {
            cmd = cmdArray.get(currentCmdIndex);
        }
        return cmd;
    }
}
