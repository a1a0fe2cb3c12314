/*
 * Shows the current session's Mode 01 commands in an expandable list, but only while connected and
 * either a PID list exists for the first start command or the ECU connection is external;
 * otherwise the screen closes at once. The command list comes from current-session storage,
 * refreshed first and then filtered by the "pids" preference, and feeds a
 * Mode01ExpandableListAdapter. After that, the activity's resume and pause are passed on to that
 * adapter.
 */
package com.selletra.pro.gui.activity;

import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.protocol.init.PidsHandler;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.Mode01.Mode01ExpandableListAdapter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.List;

public class ExpandableListMODE01Activity extends MyActivity {

    Mode01ExpandableListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.expandable_mode01);

            // The CONNECTED state is required in every case. An external connection with no PID
            // list for pidsStartCMD[0] still opens the list, but a PID list alone is not enough
            // when disconnected.
            if (((ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]) != null) || (ConnectionContext.getConnectionContext().getEcuConnType() == EcuConnectionType.EXTERNAL))
                && (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED))
            {
                // Storage is refreshed from the ECU directory before getOldCmd reads it, so the
                // list reflects this session's data.
                StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(this,OBDProtocolHelper.ecuDirName);
                SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
                // "pids" defaults to true when the user never set it, and the flag is passed
                // straight to getOldCmd.
                boolean supportedpids = sp.getBoolean("pids",true);
                List<IDynamicBaseCMD> curentList = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getOldCmd(supportedpids);
                adapter = new Mode01ExpandableListAdapter(curentList, this);
                ExpandableListView epv = (ExpandableListView) findViewById(R.id.expand_list_mode01);
                epv.setAdapter(adapter);
                // Group 0 starts expanded, so the first group's commands are visible without a
                // tap.
                epv.expandGroup(0);
            }
            else
                this.finish();
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }


    /**
     * The adapter is assigned only on the connected branch of onCreate.
     */
    protected void onResume(){
        super.onResume();
        adapter.onResume();
    }
	
    protected void onPause(){
		super.onPause();
        adapter.onPause();
	}
}
