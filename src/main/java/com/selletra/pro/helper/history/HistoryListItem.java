/*
 * One entry of a history list, with a time taken from the start of its time string.
 */
package com.selletra.pro.helper.history;

import java.io.Serializable;

public class HistoryListItem implements Serializable {
	private long time = Long.MAX_VALUE;
	private String name;
	private String type;
	private String path;

	public HistoryListItem(String name, String type, String time, String path) {
		this.name = name;
		this.type = type;
		this.path = path;
		try {
			// Keeps the digits before the first "." or space, so "1000 60000.csv" gives 1000;
			// anything unparsable leaves Long.MAX_VALUE.
			this.time = Long.parseLong(time.split("\\.| ")[0]);
		} catch (Exception e) {
		}
	}

	public HistoryListItem(String name, String type, String time) {
		this(name, type, time, null);
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Entries of type "sp" act as separators.
	 */
	public boolean isSeparator() {
		return type != null && type.compareTo("sp") == 0;
	}

	@Override
	public String toString() {
		return String.valueOf(getName());
	}
}
