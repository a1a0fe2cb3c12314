/*
 * Declares two public static int type codes, 0 and 1; the constructor does nothing.
 */
package com.galtania.chartbuilder;

public class ChartBuilder {
	static public int TYPE_INTERVALS_VALUE = 0;
	static public int TYPE_LAST_VALUE = 1;
	
	public ChartBuilder(){
		
	}
}
