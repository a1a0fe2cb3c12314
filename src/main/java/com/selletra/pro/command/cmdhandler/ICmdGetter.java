package com.selletra.pro.command.cmdhandler;

import com.selletra.pro.OBDCardoctorApplication.TypeCmd;
import com.selletra.pro.command.IDynamicBaseCMD;

import java.util.HashMap;
import java.util.List;

/**
 * Gives access to a set of commands as a flat list, as lists keyed by TypeCmd, as a map, and as a
 * text listing of names with descriptions.
 */
public interface ICmdGetter {
	public String getCmdNamesWithDescr();
	public List<IDynamicBaseCMD> getFullListCmd();
	public List<IDynamicBaseCMD> getListCmd(TypeCmd typeCmd);
	public HashMap<TypeCmd,List<IDynamicBaseCMD>> getMapCmd();
}
