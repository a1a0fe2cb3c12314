/*
 * Command bound to id "0172"; all behaviour comes from Base.
 */
package com.selletra.pro.command;

public class WastegateControl extends Base {

	public WastegateControl() {
		super("0172");
	}

}
