/*
 * Holds a named set of commands grouped by TypeCmd. The full constructor resolves command codes
 * through the current-session StorageCommand and builds one description line per command.
 * getFullListCmd flattens the groups and getListCmd returns one group. The Messenger listener is
 * transient, so it is lost on serialization, while its name is kept.
 */
package com.selletra.pro.command.cmdhandler;

import android.os.Messenger;

import com.selletra.pro.OBDCardoctorApplication.TypeCmd;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.storageCommand.StorageCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduledCommand  implements Serializable,ICmdGetter {
	private static final long serialVersionUID = 1716131756564174772L;
	private boolean isCombine;
	private String nameCmd = null;
	private String fullNameCmd = null;
	private Map<TypeCmd,List<IDynamicBaseCMD>> mapCmds = null;
	/**
	 * Not serialized; it is null after the object is deserialized.
	 */
	private transient Messenger listener;
	private String nameListener;
	private StringBuilder descrCmd;
	
	
	public ScheduledCommand() {
		mapCmds = new HashMap<>();
	}
	
	public ScheduledCommand(String nameScheduleCmd, List<String> cmdCodesLst,
			Messenger listener, String nameListener, String fullNameCmd, boolean isCombine) {
		this.isCombine = isCombine;
		this.fullNameCmd = fullNameCmd;
		nameCmd = nameScheduleCmd;
		this.listener = listener;
		this.nameListener = nameListener;
		mapCmds = getMapCmdFromName(cmdCodesLst);
		descrCmd = new StringBuilder();
		for(TypeCmd type : mapCmds.keySet()) {
			for(IDynamicBaseCMD item  : mapCmds.get(type)) {
				// Each command adds one line of the form
				// cmdDesc:<id>=<desc>;UnitType=<unit>;Unit=<flag>. The flag is 0 when distance is
				// in km and 1 otherwise.
				descrCmd.append("cmdDesc:").append(item.getId()).append("=")
				.append(item.getDesc()).append(";UnitType=")
				.append(item.getUnit())
				.append(";Unit=")
				.append((BaseContext.unit_distance == BaseContext.unit_distanceKm ? 0 : 1))//write reverse value
				.append("\n");
			}
			
		}
	}
	
	public String getFullNameCmd() {
		return fullNameCmd;
	}

	public boolean isCombine() {
		return isCombine;
	}

	public String getNameCmd() {
		return nameCmd;
	}

	public void setNameCmd(String nameCmd) {
		this.nameCmd = nameCmd;
	}
	
	private Map<TypeCmd,List<IDynamicBaseCMD>> getMapCmdFromName(List<String> cmdCodesLst) {
		return StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getMapTypedCmd(cmdCodesLst);
	}
	
	public void setCmdArr(ArrayList<String> cmdArr) {
	}

	@Override
	public ArrayList<IDynamicBaseCMD> getFullListCmd() {
		// Copies every group into a new list, so changing the result leaves mapCmds untouched.
		ArrayList<IDynamicBaseCMD> fullListCmd = new ArrayList<>();
		for(TypeCmd type : mapCmds.keySet()) {
			fullListCmd.addAll(mapCmds.get(type));
		}
		return fullListCmd;
	}
 
	@Override
	public List<IDynamicBaseCMD> getListCmd(TypeCmd typeCmd) {
		// Returns the stored list itself, or null when the type has no group.
		return mapCmds.get(typeCmd);
	}

	@Override
	public HashMap<TypeCmd, List<IDynamicBaseCMD>> getMapCmd() {
		return null;
	}

	@Override
	public String getCmdNamesWithDescr() {
		return descrCmd.toString();
	}
}
