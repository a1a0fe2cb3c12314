/*
 * Lets the user choose commands for a combination and returns the choice to the caller. onCreate
 * reads the car id and the preselected names from the intent. It resolves both the preselected
 * commands and all numeric commands through the StorageCommand instance for that car, and onResume
 * binds them to a SelectOBDCmdsAdapter. The set button and back both store the adapter's list in
 * the result intent under listcmd before finishing.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.SelectOBDCmdsAdapter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ListCmdsForCombinationActivity extends MyActivity{
    private static final String LOG_TAG = "SelectOBDCmdsDialog";

    private ListView cmdList;

    Intent resultIntent;
    Button setSelected;
    Intent intent = null;
    int period = 0;
    private String carId;

    List<IDynamicBaseCMD> initItems;
    List<IDynamicBaseCMD> definedItems;

    /**
     * Until onCreate reads the intent, storage lookups use the current session.
     */
    public ListCmdsForCombinationActivity(){
        this.carId = StorageCommand.CURRENT_SESSION;
        initItems = new ArrayList<>();
        definedItems = new ArrayList<>();
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.SETTINGS;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obd_commands_layout);

        getToolbar().setVisibility(View.GONE);
        cmdList = (ListView) findViewById(R.id.cmds_list);
        intent = getIntent();
        setSelected = (Button) findViewById(R.id.set_selected);
        setSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCmd();
                finish();
            }
        });

        definedItems = new ArrayList<IDynamicBaseCMD>();
        // The list under "test" names the commands already selected; without it, none start
        // selected.
        ArrayList<String> tempList = (ArrayList<String>) intent.getExtras().getSerializable("test");
        // The car id must be read before the getSCInstance calls below, because it picks which
        // StorageCommand instance answers them. A missing extra falls back to the current session.
        carId = intent.getStringExtra("com.selletra.pro.combinationCarId");
        if (carId == null) {
            carId = StorageCommand.CURRENT_SESSION;
        }

        if( tempList != null )
            definedItems = getSCInstance().getCmdByList(tempList);
        initItems = getSCInstance().getOldNumericCmd(this);

    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected void onResume() {
        // A new adapter is built from initItems and definedItems on every resume, so it always
        // starts from the lists loaded in onCreate.
        cmdList.setAdapter(new SelectOBDCmdsAdapter(this, initItems, definedItems));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        saveCmd();
        finish();
        super.onBackPressed();
    }

    /**
     * Reads the selection from whatever adapter is bound to the list, so it relies on onResume
     * having run.
     */
    private void saveCmd() {

        resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("listcmd",
                ((SelectOBDCmdsAdapter) cmdList.getAdapter()).getList());
        // Result code RESULT_CANCELED is used for the returned list.
        setResult(RESULT_CANCELED, resultIntent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private StorageCommand getSCInstance(){
        return StorageCommand.getInstance(carId);
    }

    @Override
    protected String getDescription() {
        return "list212";
    }

}
