/*
 * Shared mutable static settings for the OBD II protocol: ping command, AT initialisation list, a
 * timeout of 20 000, and external PID options.
 */
package com.selletra.pro.command.cmdhandler;

public class OBDProtocolHelper {
	public static String name = "OBD II";
	public static String ping = "0100";
	public static String[] initProt = new String[] { "ATZ", "ATZ", "ATZ", "ATD", "ATE0",
			"ATSP5", "ATAL", "ATIB10", "ATSH8110F1", "ATST32", "ATSW00",
			"ATFI" };
	public static int timeout = 20 * 1000;
	public static boolean hasExternalPids = false;
	public static String ecuDirName = null;
}
