/*
 * Carries one stored trouble code for a car: id, readable name, description, the command that read
 * it, raw response and freeze-frame responses. The constructors differ in whether the name is
 * given, decoded from a hex value or taken as already readable.
 */
package com.selletra.pro.scheduler.troublecodes;

import android.content.Context;

import com.selletra.pro.command.response.OBDResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TroubleCodePojo implements Serializable {

    private String id;
    private String baseCodeCmd;
    private String name;
    private String description;
    private String rawData;
    private String numFreezeFrame;
    private long carId;

    private List<OBDResponse> freezeFrames = new ArrayList<>();

    public TroubleCodePojo(String name, String baseCmd, String description, long carId) {
        this.id = name;
        this.name = name;
        this.baseCodeCmd = baseCmd;
        this.description = description;
        this.carId = carId;
    }

    /**
     * id must be set first because getCode reads it, and name before getDetails; an undecodable
     * value leaves name empty, and getDetails then returns its fixed fallback message as the
     * description.
     */
    public TroubleCodePojo(String gcode, String basiCmd, String raw, Context context, long carId) {
        this.id = gcode;
        this.baseCodeCmd = basiCmd;
        this.carId = carId;
        this.name = DecoderCodes.getCode(id, context);
        this.rawData = raw;
        this.description = DecoderCodes.getDetails(name, context);
    }

    /**
     * gcode is already the readable code, so it serves as both id and name.
     */
    public TroubleCodePojo(String gcode, String basicCmd, String raw, Context context, String personalCode, long carId) {
        this.id = gcode;
        this.baseCodeCmd = basicCmd;
        this.name = gcode;
        this.rawData = raw;
        this.description = DecoderCodes.getDetails(name, context);
        this.carId = carId;
    }

    public void setNumFreezeFrame(String numFreezeFrame) {
        this.numFreezeFrame = numFreezeFrame;
    }

    public String getBaseCodeCmd() {
        return baseCodeCmd;
    }

    public String getDescription() {
        return description;
    }

    public List<OBDResponse> getFreezeFrames() {
        return freezeFrames;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCarId() {
        return carId;
    }

    public String getRawData() {
        return rawData;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }
}
