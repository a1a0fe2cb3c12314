/*
 * Base for mode 06 parsers: it holds the request built from a hex id and lets subclasses turn the
 * reply into test results.
 */
package com.selletra.pro.scheduler.mode06;

import com.selletra.pro.command.response.OBD06Response;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Map;

public abstract class CommandParcer {
    protected String command;

    /**
     * Pads a one-digit key and upper-cases it, so key b gives 060B.
     */
    CommandParcer(String key) {
        command = "06";
        if (key.length() < 2) {
            command += "0";
        }
        command += key;
        command = command.toUpperCase();
    }

    OBDResponse getOBDCommand() {
        OBDResponse cmd = new OBDResponse();
        cmd.setCmd(command);
        return cmd;
    }
    public abstract OBD06Response updateValue(OBDResponse obdResponse, Map<String, String> units, Map<String, Double> valueT);
}
