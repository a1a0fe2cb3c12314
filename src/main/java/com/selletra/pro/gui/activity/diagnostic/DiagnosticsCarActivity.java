/*
 * Shows a fixed list of diagnostic options and launches a screen for the tapped row. Row 0 opens
 * TroubleCodesActivity, passing the row's text as its activityName. Rows 1 to 3 each open
 * CommandActivity with a Base command built from a different string and the same pActivity value.
 * Because the mapping goes by position, the row order in DiagnosticListAdapter must match these
 * cases.
 */
package com.selletra.pro.gui.activity.diagnostic;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.util.diagnostic.DiagnosticListAdapter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

public class DiagnosticsCarActivity extends MyActivity {

    ListView lw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_list);
        lw = (ListView) findViewById(R.id.diagnostic_list);
        lw.setAdapter(new DiagnosticListAdapter(this));

        lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Positions past 3 match no case, so tapping them does nothing.
                Intent in = new Intent();
                Bundle extras = new Bundle();
                switch (position) {
                    case 0:
                        in.setClass(DiagnosticsCarActivity.this, TroubleCodesActivity.class);
                        extras = new Bundle();
                        // The cast assumes the adapter's row view is itself a TextView; its text
                        // becomes the target screen's activityName.
                        extras.putSerializable("activityName", ((TextView) view).getText().toString());
                        in.putExtras(extras);
                        startActivity(in);
                        break;
                    case 1:
                        // The command travels under the extra key com.selletra.pro.cmd. Only the
                        // string passed to Base differs between cases 1, 2 and 3.
                        Base cmd = new Base("050000");
                        in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
                        extras.putSerializable("com.selletra.pro.cmd", cmd);
                        extras.putSerializable("pActivity", "CurrentData");
                        in.putExtras(extras);
                        startActivity(in);
                        break;
                    case 2:
                        cmd = new Base("060000");
                        in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
                        extras.putSerializable("com.selletra.pro.cmd", cmd);
                        extras.putSerializable("pActivity", "CurrentData");
                        in.putExtras(extras);
                        startActivity(in);
                        break;
                    case 3:
                        cmd = new Base("080000");
                        in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
                        extras.putSerializable("com.selletra.pro.cmd", cmd);
                        extras.putSerializable("pActivity", "CurrentData");
                        in.putExtras(extras);
                        startActivity(in);
                        break;
                }
            }
        });
    }

    /**
     * Reports this screen to the base activity as the TROUBLE_CODES view type.
     */
    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.TROUBLE_CODES;
    }

    /**
     * This screen binds to no service, so no connection is supplied.
     */
    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return "diagn";
    }

}
