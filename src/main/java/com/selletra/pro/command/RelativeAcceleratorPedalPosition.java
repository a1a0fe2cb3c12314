/*
 * Sends 015A and scales the reply to 0–100 percent through Percentage.
 */
package com.selletra.pro.command;

public class RelativeAcceleratorPedalPosition extends Percentage {

	public RelativeAcceleratorPedalPosition() {
		super("015A");
	}
}
