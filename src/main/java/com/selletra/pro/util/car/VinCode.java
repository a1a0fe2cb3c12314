/*
 * Holds a VIN, whether it may be edited, and a masked copy for display. The masked copy is
 * computed once, in the constructor.
 */
package com.selletra.pro.util.car;

import java.io.Serializable;

public class VinCode implements Serializable {

	public static final String DEFAULT_VINCODE = "";

	private String code;
	private String anonymousCode;
	private boolean isEditable;

	public VinCode() {
		this(DEFAULT_VINCODE, true);
	}

	public VinCode(String code, boolean isEditable) {
		this.code = code;
		this.isEditable = isEditable;
		// The last three characters are masked, so "ABC12345" becomes "ABC12***". Codes of three
		// characters or fewer give the empty default. code must not be null.
		if (code.equals(DEFAULT_VINCODE) || code.length() <= 3) {
			anonymousCode = DEFAULT_VINCODE;
		} else {
			anonymousCode = code.substring(0, code.length() - 3) + "***";
		}
	}

	public String getCode() {
		return code;
	}

	public String getAnonymousCode() {
		return anonymousCode;
	}

	public boolean isEditable() {
		return isEditable;
	}

	@Override
	public String toString() {
		return "VinCode{" +
				"code='" + code + '\'' +
				", isEditable=" + isEditable +
				'}';
	}
}
