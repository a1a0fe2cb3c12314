package com.selletra.pro.command;

import com.selletra.pro.command.response.OBDResponse;

import java.io.Serializable;

/**
 * Contract shared by every OBD command: identity, description, result decoding and a
 * caller-managed tag.
 */
public interface IBaseCMD extends Serializable {

    /**
     * Return obd command id
     * 
     * @return String
     */
    public String getId();

    /**
     * Return obd command description
     * 
     * @return String
     */
    public String getDesc();

    /**
     * Compute command result from the response
     * 
     * @param response
     * @return OBDResponse
     */
    public OBDResponse getResult(OBDResponse response);

    /**
     * Return current tag
     * @return int
     * */
    public int getTag();

    /**
     * Set current tag
     * @return void
     * */
    public void setTag(int tag);
}
