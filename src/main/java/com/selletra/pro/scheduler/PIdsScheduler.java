/*
 * Discovers which PIDs a service supports by walking its "supported PIDs" queries, starting from
 * startCmd (for example "0100"). Each reply is a 32-bit bitmap decoded into the shared mPids
 * array, which is stored in ConnectionContext under startCmd. When the reply's lowest bit is set,
 * the next block is requested. A reply of 0 or -1 leaves the array untouched and ends the walk.
 */
package com.selletra.pro.scheduler;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.PIDsSupport;
import com.selletra.pro.command.response.OBDResponse;

/**
 * PIDs checker implementation.
 */
public class PIdsScheduler implements ICommandIterator {
    private OBDResponse next;
    final String startCmd;

    final boolean[] mPids = new boolean[0xFF];
    int currentPckCmd = 0;

    public PIdsScheduler(String startCmd){
        this.startCmd = startCmd;
        next = new OBDResponse();
        next.setCmd(this.startCmd);
    }

    @Override
    public void putValue(OBDResponse response) {
        PIDsSupport parser = new PIDsSupport(response.getCmd());
        parser.getResult(response);
        parser.updateResult(response);

        next = null;
        long value = (long) response.getNumericResult().doubleValue();

        int j = 1;
        if(value != 0 && value != -1) {
            for(int i=0; i<32; i++) {
                // The most significant bit maps to the first PID of the block. With currentPckCmd
                // 2 the indices are 33 to 64, which are PIDs 0x21 to 0x40. Index 0 is set true to
                // mark that data was received.
                mPids[currentPckCmd*16 + j] = ((value >> (31 - i) & 1) == 1);
                j++;
            }
            mPids[0] = true;

            ConnectionContext.getConnectionContext().setPIDs(startCmd, mPids);
        }

        if(((value & 0x1) == 1) && (currentPckCmd < 0xc) && value != -1) {
            next = new OBDResponse();
            currentPckCmd += 2;

            // Replaces the third character with the block digit. For example, "0100" with
            // currentPckCmd 2 gives "0120", and the walk stops after "01C0".
            next.setCmd(startCmd.substring(0,2) + Integer.toHexString(currentPckCmd) + startCmd.substring(3));
        } else {
            ConnectionContext.getConnectionContext().setPIDs(startCmd, mPids);
        }
    }
    @Override
    public OBDResponse next() {
        return next;
    }
}
