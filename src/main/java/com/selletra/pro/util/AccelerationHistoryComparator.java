/*
 * Orders strings by their second space-separated token parsed as a long, so "run 200" sorts before
 * "run 300". compareTo parses the stored currentFileName whole and returns 1 when it is smaller
 * than the other string's token.
 */
package com.selletra.pro.util;

import java.util.Comparator;

public class AccelerationHistoryComparator implements Comparator<String> {
	
	private String currentFileName;
	
	public AccelerationHistoryComparator(String currentFileName) {
		this.currentFileName = currentFileName;
	}

	@Override
	public int compare(String obj1, String obj2) {
		// A string with no space, or with a non-numeric second token, throws instead of comparing.
		Long timeEquivalentForFileName1 = Long.parseLong(obj1.split(" ")[1]);
		Long timeEquivalentForFileName2 = Long.parseLong(obj2.split(" ")[1]);

		return (timeEquivalentForFileName1.longValue() > timeEquivalentForFileName2.longValue() ? 1 : (timeEquivalentForFileName1.longValue() == timeEquivalentForFileName2.longValue() ? 0 : -1));
	}

	public int compareTo(String another) {		
		Long timeEquivalentForFileName1 = Long.parseLong(currentFileName);
		Long timeEquivalentForFileName2 = Long.parseLong(another.split(" ")[1]);

		return (timeEquivalentForFileName1.longValue() < timeEquivalentForFileName2.longValue() ? 1 : (timeEquivalentForFileName1.longValue() == timeEquivalentForFileName2.longValue() ? 0 : -1));
	}
	
	public String getCurrentFileName() {
		return currentFileName;
	}
	
}
