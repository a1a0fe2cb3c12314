/*
 * Computes volumetric efficiency from MAF, 010B, 010C and 010F. It inverts the estimate that the
 * fuel economy reading uses when no MAF sensor is present. Every response is stored by command id,
 * and once all four keys are present a reading is produced and the map is cleared; until then
 * getResult returns null.
 */
package com.selletra.pro.command.virtual;

import com.selletra.pro.command.response.OBDResponse;

import java.util.HashMap;

public class SupportVolumetricEfficiency extends DynamicBaseVirtual
{
    public static final String CMD_ID = "0#05";
    boolean isReady = false;
    HashMap<String, Double> mapValues = new HashMap<>();
    double size;
    double volumetricEfficiency;
    double maf;

    public SupportVolumetricEfficiency(String name, String desc, int limit, double size)
    {
        super(name, desc, limit);
        // Same rule as the fuel economy reading: 1598 becomes 1.598.
        if (size > 100) {
            this.size = size / 1000.;
        } else {
            this.size = size;
        }
        listCmdName.add(VirtualData.MAF.getObdKey());
        listCmdName.add("010B");
        listCmdName.add("010C");
        listCmdName.add("010F");
    }

    @Override
    public OBDResponse getResult(OBDResponse response)
    {
        putValue(response);
        return !isReady() ? null : getValue();
    }

    private boolean isReady()
    {
        isReady = true;
        for (String item : listCmdName) {
            isReady &= mapValues.containsKey(item);
        }
        return isReady;
    }

    private OBDResponse getValue()
    {
        maf = mapValues.get(VirtualData.MAF.getObdKey());
        // Example: MAF 10.59, 010F 25 (giving 298), 010B 40, 010C 2000 and size 1.6 give
        // 100*10.59*298/(40*2000*1.6*0.029), about 85.0.
        volumetricEfficiency = 100 * maf * (int) (mapValues.get("010F") + 273) / (mapValues.get("010B") * mapValues.get("010C") * size * 0.029);
        mapValues.clear();
        OBDResponse answer = new OBDResponse();
        answer.setCmd(getId());
        answer.setNumericResult(volumetricEfficiency);
        answer.setDoubleFormatter("##.#");
        answer.setDoubleFormatterConstLen("00.0");
        answer.setRawValueTransport(mapValues.toString());
        return answer;
    }

    private void putValue(OBDResponse response)
    {
        // Stores every response, ready or not, so any repeated command simply overwrites its
        // earlier value.
        mapValues.put(response.getCmd(), response.getNumericResult());
    }

    @Override
    public String getId()
    {
        return CMD_ID;
    }
}
