package com.selletra.pro.command.virtual;

import com.selletra.pro.command.Base;
import com.selletra.pro.command.response.OBDResponse;

/**
 * Wraps another command, reusing its PID list and id, and parses its raw text as a
 * number.
 */
public class SupportAT extends DynamicBaseVirtual {

    private String cmdID = "";
    private String currentDesc = "";

    public SupportAT (
            final String idCommand,
            final String desc,
            final int type
            , Base currentCommand) {
        super(idCommand, desc, type);
        listCmdName.addAll(currentCommand.getCmdList());
        cmdID = currentCommand.getId();
        currentDesc = currentCommand.getDesc();
    }

    @Override
    public String getId() {
        return cmdID;
    }

    @Override
    public double getMaxValue() {
        return 16;
    }

    @Override
    public double getMinValue() {
        return 8;
    }

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        obdResponse.setCmd(getId());
        try {
            String raw = obdResponse.getRawValueTransport().trim();
            // drop a trailing unit character, if any
            boolean noNumber = ! Character.isDigit(raw.charAt(raw.length()-1));
            // The cut length comes from the trimmed text and is applied to that same text.
            double res = Double.parseDouble(raw
                    . substring(0,raw.length()-(noNumber?1:0)));
            obdResponse.setNumericResult(res);
            obdResponse.unitDesc = getUnit();
            obdResponse.nameDesc = getDesc();
            obdResponse.setDoubleFormatter("00.#");
            obdResponse.setDoubleFormatterConstLen("00.#");
        } catch (Exception e) {
            obdResponse.setErrorMessage(e.getMessage());
        }
        return obdResponse;
    }
}
