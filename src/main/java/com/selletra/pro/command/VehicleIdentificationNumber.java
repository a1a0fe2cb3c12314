/*
 * Decodes the vehicle identification number from a "0902" response. getResult picks a parser by
 * the protocol number in ConnectionContext: parseEcuFrame below 6, and parseRawResultSixAndUp
 * otherwise. Both return raw hex text keyed by ECU header. updateEcuFrame then strips the response
 * prefix from each tab-separated sub-frame, turns hex pairs into characters, and stores the text
 * as that frame's result. When Fabric is initialized, results of unexpected length are reported to
 * Crashlytics.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleIdentificationNumber implements IBaseCMD {

	private String id = "0902";
	
	/**
	 * Characters skipped after the response code before the VIN data starts; it is added in
	 * linePosWithoutHeader.
	 */
	private static int FRAME_LENGTH_SIZE = 2;
	
	public static final String VEHICLE_IDENTIFICATION_NUMBER_CMD = "0902";
	

	private String desc;

	@Override
	public String getId() {
		return id;
	}
	@Override
	public int getTag() {
		return 0;
	}
	@Override
	public void setTag(int tag) {}
	
	@Override
	public String getDesc() {
		return desc;
	}
	@Override
	public OBDResponse getResult(OBDResponse obdResponse) {
		HashMap<String, EcuFrame> frameByHeader;
		String rawString = obdResponse.getRawValueTransport();
		if (getProtocolNumber() < 6) {
			frameByHeader = parseEcuFrame(rawString);
		} else {
			frameByHeader = parseRawResultSixAndUp(rawString);
		}
		
		if(Fabric.isInitialized()) {
			Crashlytics.log("raw 0902 " + obdResponse.getRawValueTransport());
		}
		
		for(String header : frameByHeader.keySet()) {
			updateEcuFrame(frameByHeader.get(header), header);
		}
		
		// The result is a new OBDResponse that carries only the raw text and the frame map, not
		// the other fields of the input.
		OBDResponse vinResponse = new OBDResponse();
		vinResponse.setRawValueTransport(rawString);
		vinResponse.setFrameByHeader(frameByHeader);
		return vinResponse;
	}
	/**
	 * Groups lines by header. Consecutive lines with the same header are joined, tab-separated, in
	 * one buffer. When the header changes, the buffer is stored under the previous header. If the
	 * new header already has a frame, its raw text is reloaded first, so lines that are not
	 * adjacent still join. lastHeader starts as the first headerSize characters of the whole
	 * input.
	 */
	private HashMap<String, EcuFrame> parseEcuFrame(String commandResult) {
		HashMap<String, EcuFrame> result = new HashMap<>();

		String resultInLines[] = commandResult.split("[\\r\\n]+");

		int headerSize = getHeaderSize();

		int lengthCmd = getResponseCMD().length();
		String lastHeader = "";
		if(headerSize < commandResult.length()) {
			lastHeader = commandResult.substring(0, headerSize);
		}
		
		StringBuilder line = new StringBuilder();
		int linePosWithoutHeader = getResponseCMD().length() + FRAME_LENGTH_SIZE;

		for (String lineStr : resultInLines) {
			String trimmedLine = lineStr.trim();

			if (lineStr.length() <= headerSize + lengthCmd)
				continue;

			String header = trimmedLine.substring(0, headerSize);
			String responseOfCMD = trimmedLine.substring(headerSize);

			if (responseOfCMD.indexOf(getResponseCMD()) == 0) {
				responseOfCMD = trimmedLine.substring(headerSize);
				int addLinePos = 0;
				// The untrimmed line is matched. If it starts with the response code, the offset
				// is code length + 2, so "4902" gives 6. With two leading characters before the
				// code the offset is 8, otherwise 0. The text is then cut to offset + 14
				// characters: 20, 22 or 14.
				if (lineStr.matches(getResponseCMD()+"\\w+")) {
					addLinePos = linePosWithoutHeader;
				} else if (lineStr.matches("\\w\\w" + getResponseCMD()+"\\w+")) {
					addLinePos = linePosWithoutHeader + 2;
				}
				if(responseOfCMD.length() > addLinePos + 14) {
					responseOfCMD = responseOfCMD.substring(0, addLinePos + 14);
				} 
				
				if (lastHeader.equals(header)) {
					line.append(responseOfCMD);
					line.append("\t");
				} else {
					// Replacing the previous header's frame keeps its earlier data, because the
					// buffer was seeded with that frame's raw text.
					result.put(lastHeader, new EcuFrame(line.toString()));
					line.setLength(0);

					lastHeader = header;
					EcuFrame tempFrame = result.get(lastHeader);
					if (tempFrame != null)
						line.append(result.get(lastHeader).getRawResult());
					line.append(responseOfCMD);
					line.append("\t");
				}
			}
		}
		
		// Only the final buffer is checked: if it does not begin with the response code, the last
		// header gets an empty frame.
		if(line.indexOf(getResponseCMD()) != 0 ) {
			line = new StringBuilder("");
		}
		
		result.put(lastHeader, new EcuFrame(line.toString()));
		return result;
	}
	
	/**
	 * The map key is the header minus its last two characters, while the data starts after the
	 * full header. A leading two-character prefix before the response code is dropped. Lines with
	 * equal keys are appended to one frame.
	 */
	private HashMap<String, EcuFrame> parseEcuFrame6UP(String commandResult) {
		HashMap<String, EcuFrame> result = new HashMap<>();

		String resultInLines[] = commandResult.split("[\\r\\n]+");

		int headerSize = getHeaderSize();

		int lengthCmd = getResponseCMD().length();
		
		// A header shorter than 2 would give a negative substring end, so an empty map is returned
		// instead.
		if(headerSize < 2)
			return result;

		for (String lineStr : resultInLines) {
			String trimmedLine = lineStr.trim();
			if (lineStr.length() <= headerSize + lengthCmd)
				continue;
			
			String header = trimmedLine.substring(0, headerSize-2);
			String responseOfCMD = trimmedLine.substring(headerSize);

			if(responseOfCMD.indexOf(getResponseCMD()) == 2) {
				responseOfCMD = responseOfCMD.substring(2);
			}
			EcuFrame frame = result.get(header);

			if (frame == null) {
				frame = new EcuFrame(responseOfCMD);
				result.put(header, frame);
			} else {
				frame.appendRaw(responseOfCMD);
			}
		}
		return result;
	}
	
	private void updateEcuFrame(EcuFrame frame,  String header) {
		String rawString = frame.getRawResult();
		int linePosWithoutHeader = getResponseCMD().length() + FRAME_LENGTH_SIZE;
		
		// Splits on the tabs that parseEcuFrame put between sub-frames.
		String subFrames[] = rawString.split("\\t");
		
		StringBuilder response = new StringBuilder();
		
		try {
		for (String lineStr : subFrames) {
			if (lineStr.matches(getResponseCMD()+"\\w+")) {
				lineStr = lineStr.substring(linePosWithoutHeader);
			} else if (lineStr.matches("\\w\\w" + getResponseCMD()+"\\w+")) {
				lineStr = lineStr.substring(linePosWithoutHeader + 2);
			} 
			int size = lineStr.length() ;
			// Reads only whole hex pairs, so a trailing odd character is dropped; "4142" gives
			// "AB".
			for(int i = 0 ; i <= size-2; i+=2) {
				response.append(getChar(lineStr.substring(i, i+2)));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			response.setLength(0);
		}
		String vinResult = response.toString().trim();
		
		// A VIN has 17 characters; an empty result is not reported.
		if(vinResult.length() != 0 && vinResult.length() != 17) {
			try {
				if(Fabric.isInitialized()) {
					Crashlytics.log("result " + vinResult);
					Crashlytics.logException(new VinParseException());
				}
			} catch ( ExceptionInInitializerError | NoClassDefFoundError e) {
			}
		}
		
		frame.setResult(vinResult);
	}
	
	private HashMap<String, EcuFrame> parseRawResultSixAndUp(String rawResult) {
		HashMap<String, EcuFrame> frames = new HashMap<>();
		
		if(!rawResult.contains(":"))
			frames = parseEcuFrame6UP(rawResult);
		else {
			
			// Each match is one character, a colon, then a run of word characters captured in
			// group 1. So "0:4902\n1:0141" yields "49020141", all stored under header "".
			Pattern pattern = Pattern.compile("(?>.[:])(\\w+)*");
			Matcher matcher = pattern.matcher(rawResult);
			
			StringBuilder sb = new StringBuilder();
			while (matcher.find()) {
				if(matcher.group(1) != null)
					sb.append(matcher.group(1));
			}
			frames.put("",new EcuFrame(sb.toString()));
		}
		return frames;
	}
	
	/**
	 * Two hex digits become one byte, decoded with the default charset. An odd-length input throws
	 * at charAt(i+1).
	 */
	protected String parseHex(String s) {
	    byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < s.length(); i += 2) {
	        bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                + Character.digit(s.charAt(i+1), 16));
	    }
	    return new String(bytes);
	}

	private String parseResponse(String commandResult, int headerSize) {
		return commandResult;
	}

	/**
	 * Adds 4 to the first character of the id, so "0902" becomes the response prefix "4902".
	 */
	private String getResponseCMD() {
		char[] chars = id.toCharArray();
		chars[0] += 4;
		return new String(chars);
	}
	
	public int getHeaderSize() {
		return ConnectionContext.getConnectionContext().getHeaderSize();
	}

	private int getEcuCount() {
		return ConnectionContext.getConnectionContext().getEcuNumber();
	}
	
	private int getProtocolNumber() {
		return ConnectionContext.getConnectionContext().getProtocolNumber();
	}
	
	/**
	 * The value 0xFF is shown as '?'; every other value is cast to a char directly.
	 */
	private char getChar(String code) {
		int dec = Integer.parseInt(code, 16);
		return dec == 255? '?' : (char) dec;
	}
	
	/**
	 * Used only as a marker passed to Crashlytics.logException when the VIN length is unexpected.
	 */
	public class VinParseException extends Exception {
		public VinParseException() {
			super("VinParseException");
		}
	}

}
