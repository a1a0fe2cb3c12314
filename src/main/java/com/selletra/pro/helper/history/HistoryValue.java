/*
 * Immutable single sample that pairs a timestamp and value with the latitude and longitude
 * recorded alongside it.
 */
package com.selletra.pro.helper.history;

import java.io.Serializable;

public class HistoryValue implements Serializable {

	private static final long serialVersionUID = -8932438783095145668L;
	public final long timeStamp;
	public final double value;
	public final double lat;
	public final double lon;

	public HistoryValue(long timeStamp, double value, double lat, double lon) {
		this.timeStamp = timeStamp;
		this.value = value;
		this.lat = lat;
		this.lon = lon;
	}
}
