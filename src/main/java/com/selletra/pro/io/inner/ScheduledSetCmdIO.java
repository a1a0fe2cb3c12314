/*
 * Base for readers of a command history file whose first line names its command set.
 * getHistoryFileReader opens the file, reads that header and checks that it ends with the expected
 * name. It returns a CmdHistoryReader with the header, an open reader positioned after the header,
 * or an error.
 */
package com.selletra.pro.io.inner;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public abstract class ScheduledSetCmdIO {

	protected static final String LOG_TAG = "ScheduledSetCmdRead";

	protected Context context;

	/**
	 * Holds the header, the open reader and any mismatch error.
	 */
	protected class CmdHistoryReader {
		public String cmdHistoryHeader = null;
		public LineNumberReader reader = null;
		public Exception err = null;
		
		public CmdHistoryReader() {
		}
		
		public CmdHistoryReader(String cmdHistoryHeader, LineNumberReader reader) {
			this.cmdHistoryHeader = cmdHistoryHeader;
			this.reader = reader;
		}
		
		/**
		 * Closes once and nulls the reader, so repeated calls do nothing.
		 */
		public void close() throws IOException {
			if(this.reader != null) {				
				this.reader.close();
				this.reader = null;
			}
		}
	}

	/**
	 * If the file does not exist, the result has all fields null; a null cmdName skips the check.
	 */
	protected CmdHistoryReader getHistoryFileReader( String dirFullName, String fileName, String cmdName ) throws IOException {
		CmdHistoryReader res = new CmdHistoryReader();

		File inputFile = new File(dirFullName, fileName);
		if(inputFile.exists()) {
			FileInputStream fis = new FileInputStream(inputFile);
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
			res.cmdHistoryHeader = lnr.readLine();

			// On mismatch, err is set, the header is replaced by cmdName and the reader is closed,
			// so the result's reader stays null.
			if(cmdName != null && (res.cmdHistoryHeader == null || !res.cmdHistoryHeader.endsWith(cmdName))) {
				res.err = new Exception("CURRENT cmd set names: " + cmdName + "; HISTORY cmd set names: " + res.cmdHistoryHeader);
				res.cmdHistoryHeader = cmdName;
				lnr.close();
			} else {
				// left open for the caller, released via CmdHistoryReader.close()
				res.reader = lnr;
			}
		}
		
		return res;
	}


}
