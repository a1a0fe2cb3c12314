/*
 * Turns OBD trouble codes into text: getCode rebuilds a five-character code such as P0133 from a
 * hex value, and getDetails finds that code's description in a per-letter asset file, choosing the
 * folder by language and falling back to English. Asset lines hold the code in their first six
 * characters and the description after them, and both readers rely on that layout.
 */
package com.selletra.pro.scheduler.troublecodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtania.chartbuilder.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecoderCodes {

	static public int separatorL = 0;
	static public int errorL = 0;
	static public int indentL = 0;

	private static String TAG = "DecoderCodes";

	/**
	 * Lines of six characters or fewer are skipped; each other line becomes an item keyed by its
	 * first six characters, trimmed. On failure the error is logged and the items read so far are
	 * returned.
	 */
	public static List<CodesItem> getListCodes(Context ct) {

		List<CodesItem> listCodes = new ArrayList<CodesItem>();

		String key = "P";
		String local;

		// the code list is always read from the English assets
		local = "values-en";

		InputStream is;
		BufferedReader reader;
		try {

			// assets/values-en/P.txt
			is = ct.getAssets().open(local + "/" + key + ".txt");

			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is));
				String str;
				// перебираем построчнно file
				while ((str = reader.readLine()) != null) {

					if (str.length() > 6) {
						listCodes.add(new CodesItem(str.substring(0, 6).trim(),
								str.substring(6)));

					}
				}
				reader.close();
				is.close();
			}

		} catch (Exception e) {
			Logger.error(ct, TAG, "Ups,getDetails",e);
		}

		return listCodes;

	}

	public static String getDetails(String sCode, Context ct) {

		String strResult = "";

		// A code shorter than four characters gets this fixed message instead of a lookup.
		if (sCode == null || sCode.length() < 4) {
			strResult = "please send us logs";
			return strResult;
		}
		// The first character names the file, so "P0133" is searched in P.txt.
		String key = sCode.substring(0, 1);
		// file name
		String inputfile = key + ".txt";
		String local;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ct);
		// Uses the device language when no preference is stored; Ukrainian shares the Russian
		// folder.
		String value = prefs.getString("localLanguage", Locale.getDefault().getLanguage());

		switch (value) {
			case "uk":
			case "ru":
				local = "values-ru";
				break;
			case "de":
				local = "values-de";
				break;
			default:
				local = "values-en";
				break;
		}

		InputStream is;

		try {

			// assets/values-ru/P.txt
			is = ct.getAssets().open(local + "/" + inputfile);
			strResult = getDetByStream(is, sCode);

		} catch (Exception e) {
			Logger.error(ct, TAG, "Ups,getDetails",e);
		}

		// An empty result from a non-English folder, whether from no match or a failed open,
		// triggers a second search in English.
		if (strResult.length() == 0) {
			if (!local.equals("values-en")) {
				try {

					is = ct.getAssets().open("values-en/" + inputfile);
					strResult = getDetByStream(is, sCode);
				} catch (Exception e) {
					Logger.error(ct, TAG, "Ups,getDetails",e);
				}
			}
		}

		return strResult;
	}

	/**
	 * The first line that begins with the code wins, and everything from the seventh character on
	 * is returned.
	 */
	private static String getDetByStream(InputStream is, String sCode)
			throws IOException {
		String strResult = "";
		BufferedReader reader;

		if (is != null) {
			reader = new BufferedReader(new InputStreamReader(is));
			String str;
			// перебираем построчнно file
			while ((str = reader.readLine()) != null) {
				// если строка содержит наш код , значит мы его нашли
				if (str.startsWith(sCode)) {
					// вырезаем сам код
					strResult = str.substring(6);
					break;
				}
			}
			reader.close();
			is.close();

		}
		return strResult;
	}

	/**
	 * Returns an empty string for zero, negative, non-hex or null input, the last two through the
	 * logged exception.
	 */
	public static String getCode(String body, Context ct) {

		String strResult = "";

		try {
			int code = (int) Long.parseLong(body.trim(), 16);
			// чтобы всякую ху...ю не обрабатывать...
			if (code > 0) {
				int fTByte;

				// Bits 14 and 15 pick the letter, so 0x0133 gives 0 and "P"; values with higher
				// bits set get no letter.
				fTByte = code >> 8;
				fTByte = fTByte >> 6;

				switch(fTByte) {
					case 0: strResult = strResult + "P";
						break;
					case 1: strResult = strResult + "C";
						break;
					case 2: strResult = strResult + "B";
						break;
					case 3: strResult = strResult + "U";
						break;
					default:
						break;
				}

				// only for 00
				int nByte = code >> 8;
				// Bits 12 and 13 become a digit 0 to 3, then three hex nibbles follow, so 0x0133
				// yields "P0133" and 0xC123 yields "U0123".
				int leftByte = nByte >> 4;
				leftByte = leftByte & 0x3;
				char cByte = (char) (leftByte + 48/* 0x30 */);
				strResult = strResult + cByte;

				// low left byte
				nByte = code >> 8;
				nByte = nByte & 0xF;
				strResult = strResult + Integer.toHexString(nByte).toUpperCase();

				// high right byte
				nByte = code >> 4;
				nByte = nByte & 0xF;
				strResult = strResult + Integer.toHexString(nByte).toUpperCase();

				// low right byte
				nByte = code & 0xF;
				strResult = strResult + Integer.toHexString(nByte).toUpperCase();
			}

		} catch (Exception e) {
			Logger.error(ct, TAG, "Ups,getCode",e);
		}
		return strResult;
	}

	public static class CodesItem {
		String key;
		String description;

		public String getKey() {
			return key;
		}

		public String getDescription() {
			return description;
		}

		public CodesItem(String key, String description) {
			super();
			this.key = key;
			this.description = description;
		}

	}

}
