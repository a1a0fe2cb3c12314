package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public abstract class AbstractProtocolHandler {

    /**
     * return next command
     *
     * @param obdResponse - response from obd device
     * @param scope       - current scope, could be modified
     * @param context     - optional context
     * @return null if protocol init is done
     */
    public abstract OBDResponse handleNext(OBDResponse obdResponse, NewProtocolInit.Scope scope, Context context);

    /**
     * True when any frame has no parse error, or a SUCCESS one, contains "4100" and is longer than
     * 11 characters.
     */
    protected boolean check0100Answer(OBDResponse obdResponse, NewProtocolInit.Scope scope) {
        for (EcuFrame value : obdResponse.getFrameByHeader().values()) {
            if ((value.getTypeErrorParse() == null || value.getTypeErrorParse() == EcuFrame.TypeErrorParse.SUCCESS.getId()) && value.getRawResult().contains("4100") && value.getRawResult().length() > 11) {
                return true;
            }
        }
        return false;
    }
}
