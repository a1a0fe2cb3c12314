/*
 * Serializable summary of one log file, filled by FileWayCache from its header and data rows. It
 * holds metadata, the time range, per-command elements, the GPS element and, for economy logs, the
 * computed values.
 */
package com.selletra.pro.helper.history;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFileDesc implements Serializable {
	private static final long serialVersionUID = -77764283258852669L;
	public String namePair;
	public String info;
	public int version;
	public String app_version;
	public long timeStart;
	/**
	 * Transient, so it is null after deserialization; copy keeps its Double entries.
	 */
	public transient Bundle bundle;
	public HashMap<String, Double> copy = new HashMap<String, Double>();
	public long timeEnd;
	public int type;
	public String name;
	public boolean gps;
	public boolean isElectroCar;
	public ArrayList<HistoryElement> listElements;
	public ArrayList<Integer> listActiveElementsId = new ArrayList<Integer>();
	public HistoryElementGPS elementGps;
	public long carId;

	public HistoryFileDesc() {
		// Default car id kept when the header has no carIdLocal entry.
		carId = 1;
	}

	@Override
	public String toString() {
		return "HistoryFileDesc{namePair='" + namePair + "', info='" + info
				+ "', version=" + version + ", app_version='" + app_version
				+ "', timeStart=" + timeStart + ", bundle=" + bundle + ", copy=" + copy + ", timeEnd="
				+ timeEnd + ", type=" + type + ", name='" + name + "', gps="
				+ gps + ", listElements=" + listElements
				+ ", listActiveElementsId=" + listActiveElementsId
				+ ", elementGps=" + elementGps + ", isElectroCar" + isElectroCar + "}";
	}
}
