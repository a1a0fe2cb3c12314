/*
 * Sends 0145 and scales the reply to 0–100 percent through Percentage.
 */
package com.selletra.pro.command;

public class RelativeThrottlePosition extends Percentage {

    public static final String CMD_ID = "0145";

	public RelativeThrottlePosition() {
		super(CMD_ID);
	}

}
