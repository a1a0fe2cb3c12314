/*
 * Keeps statistics for the GPS track of one log: speed range, distance travelled, average speed,
 * start position and the bounding box of latitudes and longitudes, fed one "lat:lon:speed:..." row
 * at a time by addValue.
 */
package com.selletra.pro.helper.history;

import java.io.Serializable;

public class HistoryElementGPS extends HistoryElement implements Serializable {

	private static final long serialVersionUID = -4253963673885579866L;
	/**
	 * These hide the inherited time fields, and the overridden getters return these.
	 */
	protected long startTime;
	protected long endTime;
	public double currentLat;
	public double currentLon;
	public double startLat;
	public double startLng;
	/**
	 * Bounds start inverted so the first point sets both.
	 */
	public double maxLat = -Double.MAX_VALUE;
	public double minLat = Double.MAX_VALUE;
	public double maxLon = -Double.MAX_VALUE;
	public double minLon = Double.MAX_VALUE;
	double avg;
	double length_way;
	private int file_version;

	public HistoryElementGPS(String cmdID, int version) {
		super("gps", "gps", 0);
		file_version = version;
	}

	public double getAvgSpeed() {
		return avg;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public double getWay() {
		return length_way;
	}

	@Override
	public void addValue(String stringTime, String stringValue) {
		long time = Long.parseLong(stringTime);
		String latlngspd[] = stringValue.split(":");
		// lat:lon:speed:...; older file versions keep the speed at index 6
		if (latlngspd.length > 5) {
			// Rows with six or fewer fields are ignored. From file version 3 the speed field is
			// scaled by 3.6; older versions that have a seventh field use that field times 3.6
			// instead.
			double value = Double.parseDouble(latlngspd[2]);
			if (file_version > 2)
				value *= 3.6;
			if (file_version < 3 && latlngspd.length > 6) {
				value = 3.6 * Double.parseDouble(latlngspd[6]);
			}
			if (value > this.max_value) {
				this.max_value = value;
			}
			if(startTime < 1)
				startTime = time;
			if (value < this.min_value)
				this.min_value = value;
			if (endTime > 0) {
				// Distance adds speed times elapsed hours: 10000 ms at 36 gives 36*10000/3600000 =
				// 0.1.
				double hours = ((double) (time - endTime)) / 3600000.;
				length_way += hours * value;
			}
			endTime = time;
			currentLat = Double.parseDouble(latlngspd[0]);
			currentLon = Double.parseDouble(latlngspd[1]);
			
			// A point exactly at 0,0 is treated as having no start yet.
			if (startLat == 0 && startLng == 0) {
				startLat = currentLat;
				startLng = currentLon;
			}
			if (currentLat > maxLat)
				maxLat = currentLat;
			if (currentLat < minLat)
				minLat = currentLat;
			if (currentLon > maxLon)
				maxLon = currentLon;
			if (currentLon < minLon)
				minLon = currentLon;

			sum_value += value;
			number++;
		}
	}

	@Override
	public void updateValues() {
		super.updateValues();
		// The average is distance over elapsed seconds, times 3600: 0.1 over 10 s gives 36.
		if ((this.endTime - this.startTime)>0)
			avg = getWay() / ((double) (endTime - startTime) / 1000.) * 3600.;
	}

}
