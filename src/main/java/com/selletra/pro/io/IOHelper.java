/*
 * Reads the "connection_mode" preference and parses it into the integer id that selects a
 * connector.
 */
package com.selletra.pro.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IOHelper {


	public static int getConnectionType(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as "1", which parses to 1.
		String connectionMode = sharedPreferences.getString("connection_mode", "1");
		return Integer.parseInt(connectionMode);

	}

}
