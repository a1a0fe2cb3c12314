/*
 * Serializable, mutable settings for a connection protocol: a type string plus default protocol,
 * init value, init mode and init string. The no-argument constructor creates an OBD II protocol
 * with unset values.
 */
package com.selletra.pro.util.car;

import java.io.Serializable;

public class Protocol implements Serializable {

	/**
	 * Marks the default protocol and init value as not chosen.
	 */
	public static final int DEFAULT_INIT_PROTOCOL = -1;

	/**
	 * Possible values for type; OBD_TYPE is the default.
	 */
	public static final String NO_INIT_TYPE = "BT";

	public static final String OBD_TYPE = "OBD II";

	private int defaultProtocol;
	private int init;

	private int initMode;

	private String initString;

	private String type;

	public Protocol(String type, int defaultProtocol, int init, int initMode, String initString) {
		this.type = type;
		this.defaultProtocol = defaultProtocol;
		this.init = init;
		this.initMode = initMode;
		this.initString = initString;
	}


	public Protocol() {
		this(OBD_TYPE);
	}

	/**
	 * Fills defaults: both protocol numbers are unset, the init mode is 0 and the init string is
	 * empty.
	 */
	public Protocol(String type) {
		this.type = type;
		this.defaultProtocol = DEFAULT_INIT_PROTOCOL;
		this.init = DEFAULT_INIT_PROTOCOL;
		this.initMode = 0;
		this.initString = "";
	}

	public int getDefaultProtocol() {
		return defaultProtocol;
	}

	public void setDefaultProtocol(int defaultProtocol) {
		this.defaultProtocol = defaultProtocol;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getInit() {
		return init;
	}

	public void setInit(int init) {
		this.init = init;
	}

	public int getInitMode() {
		return initMode;
	}

	public void setInitMode(int initMode) {
		this.initMode = initMode;
	}

	public String getInitString() {
		return initString;
	}

	public void setInitString(String initString) {
		this.initString = initString;
	}

	@Override
	public String toString() {
		return "Protocol{" +
				"type='" + type + '\'' +
				", default=" + defaultProtocol +
				", init=" + init +
				", initMode=" + initMode +
				", initString='" + initString + '\'' +
				'}';
	}
}
