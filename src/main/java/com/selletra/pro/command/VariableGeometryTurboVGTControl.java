/*
 * Command bound to id "0171"; all behaviour comes from Base.
 */
package com.selletra.pro.command;

public class VariableGeometryTurboVGTControl extends Base {
	public VariableGeometryTurboVGTControl() {
		super("0171");
	}

}
