/*
 * Lists log folders through ClearLogAdapter and lets the user delete one folder's files. Tapping a
 * row opens a confirmation dialog for that folder; confirming deletes the files and reloads the
 * list.
 */
package com.selletra.pro.gui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.adapters.ClearLogAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Activity from where you can choose the month that its file logs you would like to delete
 *
 */
public class ClearLogPref extends Activity {
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_log_list);

        lv = findViewById(R.id.clear_log_list);

        ClearLogAdapter adapter = new ClearLogAdapter(this);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The folder name is the row text before the first newline; the row view is cast
                // to TextView.
                ClearLogPref.this.getClearLogDialog(((TextView) v).getText().toString().split("\n")[0]).show();
            }
        });
    }

    private AlertDialog.Builder getClearLogDialog(String logFolderName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.dlg_clear_debug_log_title);
        alert.setMessage(R.string.dlg_clear_debug_log_body);
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    // The path is the application's log directory plus "/" and the folder name;
                    // the directory lookup can throw IOException, which is only printed.
                    File debugLogDirectory = new File(FileManager.getOBDCarDoctorLogDirectoryPath(getApplicationContext(), null) + "/" + logFolderName );
                    // listFiles returns null when the path is not a readable directory. In that
                    // case a plain file at the path is deleted instead. Otherwise only the direct
                    // children are deleted, and the folder itself stays.
                    if(debugLogDirectory.listFiles() != null) {
                        for (File file : debugLogDirectory.listFiles()) file.delete();
                    } else if(debugLogDirectory.isFile()) debugLogDirectory.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ((ClearLogAdapter) lv.getAdapter()).loadData(ClearLogPref.this);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }

        });
        return alert;
    }
}
