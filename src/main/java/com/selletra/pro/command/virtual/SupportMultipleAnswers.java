/*
 * Exposes one tab-separated field of a base command's answer as a separate virtual reading.
 * getResult hands a copy of the response to base for decoding, then replaces the numeric result
 * with field number `number` of the first error-free ECU frame whose field parses as a double. Min
 * and max are fixed at construction.
 */
package com.selletra.pro.command.virtual;

import com.selletra.pro.command.Base;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class SupportMultipleAnswers extends DynamicBaseVirtual
{
    OBDResponse currentResponse;
    private String cmdID = "";
    private int number;
    Base base;
    double max;
    double min;

    private static final String SEPARATOR = "\t";
    public SupportMultipleAnswers(String name, String desc, int limit, Base base, int number, double min, double max)
    {
        super(name, desc, limit);
        this.number = number;
        this.base = base;
        listCmdName.addAll(base.getCmdList());
        // The id is number+1, then "#", then the base id from its third character on; number 0
        // with base "0#AB" gives "1#AB".
        this.cmdID = (number + 1) + "#" + base.getId().substring(2);
        this.max = max;
        this.min = min;
    }

    @Override
    public OBDResponse getResult(OBDResponse response)
    {
        putValue(new OBDResponse(response));
        return getValue();
    }

    @Override
    public String getId()
    {
        return cmdID;
    }

    private OBDResponse getValue()
    {
        currentResponse.setDoubleFormatter("0.##");
        currentResponse.setDoubleFormatterConstLen("000");
        currentResponse.unitDesc = getUnit();
        currentResponse.nameDesc = getDesc();
        return currentResponse;
    }

    private void putValue(OBDResponse response)
    {
        currentResponse = base.getResult(response);
        // The decoded base result is relabelled under this command's id and marked not numerically
        // ready.
        currentResponse.setNumericReady(false);
        currentResponse.setCmd(getId());

        for (String key : response.getFrameByHeader().keySet()) {
            EcuFrame frame = response.getFrameByHeader().get(key);
            // Frames that failed to parse are skipped, so a later frame from another ECU can
            // supply the field.
            if (frame.getTypeErrorParse() > 0) {
                continue;
            }
            String answer = frame.getResult();
            try {
                currentResponse.setNumericResult(Double.valueOf(answer.split(SEPARATOR)[number]));
            } catch (Exception e) {
                // A missing field or non-numeric text records the error and moves on to the next
                // frame; the loop breaks only after the first success.
                currentResponse.setErrorMessage(e.getMessage());
                continue;
            }
            break;
        }
    }

    @Override
    public double getMaxValue()
    {
        return max;
    }

    @Override
    public double getMinValue()
    {
        return min;
    }


}
