/*
 * Holds one trouble code's name, description, pending flag and freeze-frame values, decoded and
 * raw, keyed by command name; toString prints them as plain text.
 */
package com.selletra.pro.scheduler.troublecodes;

import java.util.ArrayList;
import java.util.HashMap;

public class DescriptionCodes {

	private final HashMap<String, String> freezFrame = new HashMap<>();
	public ArrayList<String> listName = new ArrayList<>();
	private String letter;
	private String rawDateNameCmd;
	private HashMap<String, String> rawFreezFrame = new HashMap<>();
	private String descriptionCodes;
	private final String nameCodes;
	/**
	 * Stays null when the constructor gets null, so callers that unbox it must check.
	 */
	private Boolean isPending = null;

	public DescriptionCodes(Boolean isPending, String nameCodes,
			String descriptionCodes) {
		this.nameCodes = nameCodes;
		this.descriptionCodes = descriptionCodes;
		this.isPending = isPending;
	}

	public String getNameCodes() {
		return nameCodes;
	}

	public Boolean isPending() {
		return isPending;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getRawDateNameCmd() {
		return rawDateNameCmd;
	}

	public void setRawDateNameCmd(String rawDateNameCmd) {
		this.rawDateNameCmd = rawDateNameCmd;
	}

	public String getDescriptionCodes() {
		return descriptionCodes;
	}

	public void setDescriptionCodes(String descriptionCmd) {
		this.descriptionCodes = descriptionCmd;
	}

	public HashMap<String, String> getFreezFrame() {
		return freezFrame;
	}

	/**
	 * listName keeps the insertion order the HashMap lacks; adding a name twice overwrites the map
	 * value but lists the name twice.
	 */
	public void addFreezFrame(String nameCmd, String value) {
		freezFrame.put(nameCmd, value);
		listName.add(nameCmd);
	}

	public HashMap<String, String> getRawFreezFrame() {
		return rawFreezFrame;
	}

	public void setRawFreezFrame(HashMap<String, String> rawFreezFrame) {
		this.rawFreezFrame = rawFreezFrame;
	}

	/**
	 * Writes into whichever map setRawFreezFrame last installed.
	 */
	public void addRawFreezFrame(String nameCmd, String value) {
		rawFreezFrame.put(nameCmd, value);
	}

	@Override
	public String toString() {

		StringBuffer b = new StringBuffer();

		b.append(nameCodes).append("\n");
		b.append(descriptionCodes).append("\n");

		// Entries come out in HashMap order, not the order listName keeps.
		for (String key : freezFrame.keySet()) {
			b.append(key).append("\t").append(freezFrame.get(key)).append("\n");
		}

		b.append("\n").append("\n");

		return b.toString();
	}

}
