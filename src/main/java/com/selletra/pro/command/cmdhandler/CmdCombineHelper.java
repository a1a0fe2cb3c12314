/*
 * Reads the command names stored in a combine file under the directory given by
 * FileManager.getCmdCombinsDirFullName. The first line is skipped and every later line becomes one
 * name. Errors are logged through Logger and whatever was read is returned. closeStreams runs on
 * every path once reading starts.
 */
package com.selletra.pro.command.cmdhandler;

import android.content.Context;

import com.selletra.pro.util.FileManager;
import com.galtania.chartbuilder.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class CmdCombineHelper {
	
	public CmdCombineHelper() {
	}
	
	private static final String TAG = "CmdCombineHelper";

	public static void writeCmdsByCombineName(ArrayList<String> cmds, String commandsFileName) {
	}

	/**
	 * read combine names from file with names of commands
	 * (the first line of the file is skipped)
	 * 
	 * @param commandsFileName
	 *          name of combine file
	 */
	public static ArrayList<String> readCmdsNamesByCombineName(Context context, String commandsFileName) {
		ArrayList<String> item = new ArrayList<String>();
		String dirFullName = "";
		// An empty file name returns an empty list without touching the file system.
		if (commandsFileName.length() > 0) {
			FileInputStream fis = null;
			LineNumberReader ler = null;
			try {

				dirFullName = FileManager.getCmdCombinsDirFullName(context);
				fis = new FileInputStream(dirFullName + "/"
						+ commandsFileName);

				ler = new LineNumberReader(new InputStreamReader(fis));
				String buffLine = ler.readLine();
				// A file with no lines returns an empty list; the finally block still closes the
				// streams.
				if (buffLine == null)
					return item;

				while ((buffLine = ler.readLine()) != null) {
					item.add(buffLine);
				}

			} catch (FileNotFoundException e) {
				Logger.error(context, TAG, "Ups, static readDefinedCmds, File not found:"
						+ dirFullName + "/" + commandsFileName, e);
				return item;
			} catch (IOException e) {
				// A read error mid-file keeps the names read so far.
				Logger.error(context, TAG, "Ups, static readDefinedCmds, IOException:"
						+ dirFullName + "/" + commandsFileName, e);
			} finally {
				closeStreams(context, fis, ler, "readDefinedCmdsByCodes");
			}
		}
		return item;
	}

	public static void replaceName(String oldCmb, String newCmb) {
	}

	/**
	 * Closes the reader, then the stream. Each close failure is logged on its own, so the second
	 * close still runs.
	 */
	private static void closeStreams(Context context, FileInputStream fis, LineNumberReader ler,
			String nameMethod) {
		if (ler != null)
			try {
				ler.close();
			} catch (IOException e) {
				Logger.error(context, TAG, "Ups, static " + nameMethod + ", second IOException", e);
			}
		if (fis != null)
			try {
				fis.close();
			} catch (IOException e) {
				Logger.error(context, TAG, "Ups, static " + nameMethod + ", third IOException", e);
			}
	}

}
