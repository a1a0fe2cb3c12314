/*
 * Sets out the contract for each command source that StorageCommand combines: list all commands,
 * list them filtered by id, look one up by id, report the source's type key, and clear its
 * contents.
 */
package com.selletra.pro.storageCommand;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.command.IDynamicBaseCMD;

import java.util.List;

public interface ISupportListCommand {

	public List<IDynamicBaseCMD> getList();
	/**
	 * StorageCommand uses getFullList to build its map keyed by type, and getList when it simply
	 * concatenates the matches.
	 */
	public List<IDynamicBaseCMD> getFullList(List<String> listCmd);
	public List<IDynamicBaseCMD> getList(List<String> listCmd);
	public IDynamicBaseCMD getBase(String id);
	public OBDCardoctorApplication.TypeCmd getType();
	public void clearAll();
}
