/*
 * Base activity for history-record screens. Subclasses build the context menu with createMenu,
 * then pass the chosen item id and the record's file name to one of the two menuHandler overloads.
 * Those send the item to one of four actions: mailing a temp copy of the file, uploading its
 * command log on a background thread, a delete confirmation, or startHistoryActivity for editing.
 * The upload needs a signed-in account; without one, ServiceActivity opens instead. reloadList and
 * startHistoryActivity are empty hooks for subclasses to fill in, and deletion calls reloadList
 * after removing the database row and the file.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class HistoryFPActivity extends MyActivity{
	private static final String TAG =  HistoryFPActivity.class.getSimpleName();
	private static final int send_FB = -11;
	private static double current = 0.;
	private static String startSpeed=null;
	private static String endSpeed=null;
	private static final int MILISECONDS_IN_SECOND = 1000;
	private static boolean isDistanceTest = false;
	private static final String QUATER = "QUATER";
    private static final String HALF = "HALF";
    public static final String IS_EDIT = "isEdit";
    public static final String IS_HISTORY = "isHistory";
    private static boolean isHalf = false;	
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static final List<String> PERMISSIONS =  Arrays.asList("publish_actions");
    private boolean pendingPublishReauthorization = false;
   
	@Override
	protected void createAndRegisterReceiver() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void createMenu(Activity activity, Menu menu){
		final MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.context_history_list, menu);
     }  
	
    /**
     * Returns true for every listed id, including send_FB, which does nothing. Any other id
     * returns false so the caller can fall back to its own handling.
     */
    public boolean menuHandler(int menuId, String filename, Activity activity){
    	switch (menuId) {
		case send_FB:
			break;
		case R.id.send_context:
			sendMessage(filename);
			break;
		case R.id.send_service_context:
			// Uploading needs a signed-in account. Otherwise the user is sent to ServiceActivity
			// and this file is not uploaded.
			if(!getAccount().isSignedIn()){
				startActivity(new Intent(this, ServiceActivity.class));
			} else {
				sendMessageHTTP(filename);
			}
			break;
			
		case R.id.delete_records_context:
			showConfirmDialog(filename, activity);
			break;
			
		default:
			return false;
		}
		return true;
    }
    
	public void reloadList(){};
    
    public void startHistoryActivity(String filename, String edit, boolean isEdit){}

    /**
     * Same dispatch as the overload above, plus the edit item, which passes edit and true to
     * startHistoryActivity. It returns false whatever the id, even after acting on it.
     */
    public boolean menuHandler(int menuId, String filename, String edit, Activity activity){
		switch (menuId) {
		case R.id.send_context:
			sendMessage(filename);
			break;
		case R.id.send_service_context:
			if(!getAccount().isSignedIn()){
				startActivity(new Intent(this, ServiceActivity.class));
			} else {
				sendMessageHTTP(filename);
			}
			break;
			
		case R.id.delete_records_context:
			showConfirmDialog(filename, activity);
			break;
		case R.id.edit_record_context:
			startHistoryActivity(filename, edit,true);
			break;
		default:
			break;
		}
		return false;
    }

    /**
     * A null name does nothing. The file is first copied to the app's temp directory, and the
     * copy's Uri is attached. The recipient comes from the defEmail preference and is empty when
     * unset. A copy failure is only logged.
     */
    private void sendMessage(String filename){
    	if( (filename != null)) {
			try{
				final ArrayList<Uri> files = new ArrayList<Uri>();
				files.add(OBDCardoctorApplication.copyFileToTempDir(filename, getApplicationContext(), 1));
				SupportSenderMail.sendEmail(this, "", getString(R.string.chooser_title),
						new String[] { PreferenceManager.getDefaultSharedPreferences(this).getString("defEmail","") }, "inCarDoc Log", files);
			}catch(IOException e){
				Logger.error(this, "", "Failed to append log file to mail", e);
			}
    	}
    }
    
	/**
	 * The upload runs on its own thread, named sendMessageHTTP, so the network call stays off the
	 * UI thread. What gets sent is the command log that FileManager resolves from the record name,
	 * not the named file itself.
	 */
	private void sendMessageHTTP(final String filename) {
		if( (filename != null)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SupportSendHTTPMess.sendFile(FileManager.getCmdLogFile(filename, HistoryFPActivity.this), HistoryFPActivity.this,TAG);
					}catch(IOException e){
						Logger.error(HistoryFPActivity.this, "", "Failed to append log file to mail", e);
						// toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HistoryFPActivity.this, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}, "sendMessageHTTP").start();
	}
  }
	
	/**
	 * The dialog hands filename back as arg. The name is split on "__" into a folder and a file
	 * under the log directory, so "car1__trip.log" becomes <logDir>/car1/trip.log. With fewer than
	 * two parts the path stays empty.
	 */
	private void showConfirmDialog(String filename, final Activity activity){
		MyConfirmDialogBuilder cdb = new MyConfirmDialogBuilder(R.string.dlg_confirm_delete_record, filename){
			@Override
			public void handleOnPositiveClick(DialogInterface dialog, int id, Object arg) {
				try{
					 String file = arg.toString();
					 String nameParts[] = file.split("__");
					 String fName = "";
					 if (nameParts.length >= 2) {
						 fName = FileManager.getLogDirNames(HistoryFPActivity.this) + "/" + nameParts[0] + "/" + nameParts[1];
					 }
					 File logFile = new File(fName);				 
					
						// The database row is removed by the file's absolute path before the file
						// itself is deleted. Then the list reloads and result code 5 is set for
						// the caller.
						DBInterface.deleteRecordCommonTable(getApplicationContext(), logFile.getAbsolutePath());
						logFile.delete();

					reloadList();
					setResult(5);
					// Any activity whose class name lacks OBDDataHistoryFilesActivity is closed
					// after a delete. That list screen stays open and shows the reloaded list.
					if( !activity.getClass().toString().contains("OBDDataHistoryFilesActivity") )
						finish();
				}catch(IOException e){
					Logger.error(HistoryFPActivity.this, "", "Failed to remove history files.", e);
				}
			}
			@Override
			public void handleOnNegativeClick(DialogInterface dialog, int id, Object arg) { }
		};
		// The dialog is not shown once the application has flagged an uncaught exception.
		if( !OBDCardoctorApplication.isUncaughtException )
			cdb.show();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending-publish flag is saved into the state bundle.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
