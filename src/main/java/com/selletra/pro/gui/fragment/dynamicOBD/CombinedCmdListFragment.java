/*
 * Lists saved command combinations and lets the user open, edit, create or delete them. File work
 * runs in three AsyncTasks whose references are kept in fields, so each exec method first cancels
 * an earlier run of the same kind. The list loads on every resume and is cancelled on pause, while
 * read and delete tasks are cancelled on detach. A tap on a row reads that combination's file and
 * passes its lines to CommandActivity through intent extras and default shared preferences; a long
 * tap offers edit or delete, and a finished delete reloads the list. An editor only opens while
 * the connection context reports CONNECTED; otherwise the host activity is finished.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.EditComboCmdActivity;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.adapters.SelectCmdCombinAdapter;
import com.galtania.chartbuilder.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CombinedCmdListFragment extends CurrentListBaseFragment{
	
	private static final String LOG_TAG = "ConfOBDCombinsAct";
	
	private Button addCombin;
	
	private ListView combinList;
	
	/**
	 * Kept so that a new load and onPause can cancel a pending one; null when no load is held.
	 */
	private LoadCombinationsTask loadCombinationsTask;
	
	/**
	 * Same cancel-then-replace handling as the load task, but these two are cancelled only in
	 * onDetach.
	 */
	private DeleteCombinationsTask deleteCombinationsTask;
	private ReadCombinationsTask readCombinationsTask;
	
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// The view is reused across onCreateView calls, and a View cannot be added to a second
		// parent, so it is first removed from the one it had.
		if (view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {

			// Inflated with no parent, so no container layout params apply; the caller attaches
			// the returned view.
			view = inflater.inflate(R.layout.configured_obd_cmds, null);

		} catch (InflateException e){
			/*NOP*/
		}

		addCombin = (Button) view.findViewById(R.id.btn_add_combin);
		// The layout's own add button is hidden, and the footer button added below opens the
		// editor the same way.
		addCombin.setVisibility(View.GONE);
		combinList = (ListView) view.findViewById(R.id.configured_cmds_list);
		
		// The footer adds one row after the adapter's rows; the item click listener in
		// LoadCombinationsTask treats the last position as this footer.
		Button myButton = new Button(getActivity());
		myButton.setText(R.string.add_combined_cmd);
		myButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null name is passed here, while the edit action passes an existing combination
				// name.
				startSelectedOBDCmdsActivity(null);
			}});
		combinList.addFooterView(myButton);
		
		addCombin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelectedOBDCmdsActivity(null);
			}});

		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so changes made in the editor show when the user returns; any
		// still-running load is cancelled first.
		execLoadCombinationsTask();
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		// Only the load is stopped here, so a read or delete started just before pausing can still
		// finish.
		cancelLoadCombinationsTask();
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelDeleteCombinationsTask();
		cancelReadCombinationsTask();
	}

	/**
	 * Goes through the overridden startActivityForResult with request code 0, so nothing opens
	 * while disconnected; the name goes into the extra as given.
	 */
	private void startSelectedOBDCmdsActivity(final String combinFileName) {
		Intent intent = new Intent(getActivity(), EditComboCmdActivity.class);
			intent.putExtra("com.selletra.pro.combinationName",
					combinFileName);
		startActivityForResult(intent, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Any state other than CONNECTED finishes the host activity instead of starting the
		// intent.
		if (ConnectionContext.getConnectionContext().getTypeState() ==
				ConnectionContext.TypeState.CONNECTED){
			super.startActivityForResult(intent, requestCode);
		} else {
			getActivity().finish();
		}
	}

	private void execLoadCombinationsTask(){
		// cancel(true) may interrupt doInBackground, and for a cancelled task AsyncTask calls
		// onCancelled instead of onPostExecute, which closes the progress dialog.
		cancelLoadCombinationsTask();
		loadCombinationsTask = new LoadCombinationsTask();
		// The activity is the sole parameter and is cast to MyActivity in doInBackground.
		loadCombinationsTask.execute(getActivity());
	}
	
	private void cancelLoadCombinationsTask(){
		if (loadCombinationsTask != null) {
			loadCombinationsTask.cancel(true);
			loadCombinationsTask = null;
		}
	}
	
	/**
	 * Takes one combination file name; the task deletes that file and its history entries.
	 */
	private void execDeleteCombinationsTask(String combinName){
		cancelDeleteCombinationsTask();
		deleteCombinationsTask = new DeleteCombinationsTask();
		deleteCombinationsTask.execute(combinName);
	}
	private void execReadCombinationsTask(String combinName){
		cancelReadCombinationsTask();
		readCombinationsTask = new ReadCombinationsTask();
		readCombinationsTask.execute(combinName);
	}
	private void cancelReadCombinationsTask(){
		if (readCombinationsTask != null){
			readCombinationsTask.cancel(true);
			readCombinationsTask = null;
		}
	}
	
	private void cancelDeleteCombinationsTask(){
		if (deleteCombinationsTask != null){
			deleteCombinationsTask.cancel(true);
			deleteCombinationsTask = null;
		}
	}

	/**
	 * Maps one combination name to the lines of its file, then opens CommandActivity with them.
	 */
	private class ReadCombinationsTask extends AsyncTask<String, Void,  HashMap<String, ArrayList<String>>>{

		@Override
		protected void onPreExecute() {
			((MyActivity)getActivity()).showIntermediateProgressDialog(
					R.string.dlg_loading_title, R.string.dlg_loading_combins);

			super.onPreExecute();
		}

		@Override
		protected HashMap<String, ArrayList<String>> doInBackground(String... params) {
			 HashMap<String, ArrayList<String>> combin = new HashMap<String, ArrayList<String>>();
			// A null return here never reaches onPostExecute, since a cancelled task gets
			// onCancelled instead.
			if (isCancelled()) return null;
			// Open the file of the given combination and collect its commands.
			BufferedReader combinListReader = null;
			 ArrayList<String> combinCmd = new ArrayList<String>();
			try {
				// Path is the combinations directory, a slash, then params[0]; any further
				// parameters are ignored.
				File combinsFile = new File(FileManager.getCmdCombinsDirFullName(
						 getActivity()) + "/" + params[0]);
				combinListReader = new BufferedReader(
						new FileReader(combinsFile));
				// Skip the first line.
				combinListReader.readLine();
				String line = null;
				while ((line = combinListReader.readLine()) != null) {
					combinCmd.add(line);
				}
				// Example: a file with lines H, A, B maps name to [A, B]. The entry is added only
				// after the whole file is read, so a read error leaves the map empty.
				combin.put(params[0],combinCmd);
			} catch (FileNotFoundException e) {
				Logger.error(getActivity(), LOG_TAG,
						"failed to read combination names",e);
			} catch (IOException e) {
				Logger.error(getActivity(), LOG_TAG,
						"failed to read combination names",e);
			} finally {
				if (combinListReader != null) {
					try {
						combinListReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// An empty map still reaches onPostExecute and starts CommandActivity with an empty
			// list and no name extra.
			return combin;
		}

		@Override
		protected void onPostExecute( HashMap<String, ArrayList<String>> result) {
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			Intent theIntent = new Intent(getActivity(), CommandActivity.class);
			 ArrayList<String> listcmd = new ArrayList<String>();
			// The map holds at most one entry, so the name extra is that combination's name and
			// the list is its lines.
			for(String str :result.keySet()) {
			   listcmd.addAll(result.get(str));
				theIntent.putExtra("strNameCommands", str);
			}

			theIntent.putExtra("strListCommands", listcmd);
			theIntent.putExtra("isCombine", true);

			// The same list, in toString form such as [A, B], plus the name and flags are stored
			// in default shared preferences; commit writes them synchronously on the main thread.
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.putString("strListCommands", listcmd.toString())
					.putString("strNameCommands", theIntent.getExtras().getString("strNameCommands"))
					.putBoolean("isCombine",true)
					.putBoolean("new_version0",true).commit();
			getActivity().startActivity(theIntent);
			super.onPostExecute(result);

		}

		@Override
		protected void onCancelled() {
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			super.onCancelled();
		}
	}
	
	/**
	 * Builds the list adapter off the main thread from the saved combination names, then installs
	 * it along with the click handlers.
	 */
	private class LoadCombinationsTask extends AsyncTask<Object, Void,  SelectCmdCombinAdapter> {

		@Override
		protected void onPreExecute() {
			((MyActivity)getActivity()).showIntermediateProgressDialog(
					R.string.dlg_loading_title, R.string.dlg_loading_combins);
			super.onPreExecute();
		}

		@Override
		protected SelectCmdCombinAdapter doInBackground(Object... params) {
			// params[0] must be a MyActivity; execLoadCombinationsTask passes getActivity().
			SelectCmdCombinAdapter adapter = new SelectCmdCombinAdapter( (MyActivity) params[0],
					SelectCmdCombinAdapter.loadCombinNames((MyActivity) params[0]));
			return adapter;
		}

		@Override
		protected void onPostExecute(final SelectCmdCombinAdapter result) {
			combinList.setAdapter(result);

			// Listeners are set again on each load and read items from whatever adapter the list
			// holds at click time.
			combinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// With the footer, the count is the row count plus one. Example: three
					// combinations use positions 0 to 2, and position 3 is the footer.
					if (parent.getCount() - 1 == position) {
						startSelectedOBDCmdsActivity(null);
					} else {
						// Items are combination file names, which ReadCombinationsTask then reads.
						String nameCombCmd = (String) parent.getAdapter().getItem(position);
						execReadCombinationsTask(nameCombCmd);
					}
				}
			});
			combinList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// The tapped item is the chooser's payload and returns as what in
					// handleItemClick.
					MyActivity.MyChoiseDialogBuilder dlg = Objects.requireNonNull((MyActivity) getActivity()).new MyChoiseDialogBuilder(
							R.string.dlg_choise_combin_act_title, R.array.cmdCombinActions, parent.getAdapter().getItem(position)){
						@Override
						public void handleItemClick(DialogInterface dialog, int which, Object what) {
							// 0 edits and 1 deletes, following the order of the cmdCombinActions
							// array; any other index does nothing.
							switch (which){
								case 0:
									// A null item is not opened for editing.
									if (what != null)
										startSelectedOBDCmdsActivity((String)what);
									break;
								case 1:
									MyActivity.MyConfirmDialogBuilder cdb
											= Objects.requireNonNull((MyActivity) getActivity()).new MyConfirmDialogBuilder(R.string.dlg_confirm_delete_combins, what) {
										@Override
										public void handleOnPositiveClick(DialogInterface dialog, int which, Object what) {
											execDeleteCombinationsTask((String)what);
										}

										@Override
										public void handleOnNegativeClick(DialogInterface dialog, int which, Object what) {

										}
									};
									if (!OBDCardoctorApplication.isUncaughtException)
										cdb.show();
									break;
							}
						}
					};
					// Neither dialog is shown while OBDCardoctorApplication.isUncaughtException is
					// true.
					if (!OBDCardoctorApplication.isUncaughtException)
						dlg.show();
					// Returning true consumes the long press.
					return true;
				}});

			// The progress dialog closes only after the adapter and listeners are in place.
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			super.onCancelled();
		}
	}

	
	/**
	 * Deletes each named combination file and the log-directory entries matched by
	 * CombinHistoryFileFilter, then reloads the list.
	 */
	private class DeleteCombinationsTask extends AsyncTask<String, Void,  Void>{

		@Override
		protected void onPreExecute() {
			((MyActivity)getActivity()).showIntermediateProgressDialog(
					R.string.dlg_processing_title, R.string.dlg_processing_remove_combins);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			for (String combinName: params){
				// Checked before each name, so a cancel takes effect between names, not partway
				// through one.
				if (isCancelled()) return null;
				try {
					
					File combinFile = new File(FileManager.getCmdCombinsDirFullName(
							 getActivity()) + "/" + combinName);
					// The result of delete is ignored, so a missing or undeletable file raises no
					// error.
					combinFile.delete();
					// And now the history associated with the combination. 
					File combinHistoryDir = new File(FileManager.getLogDirNames(
							getActivity()));
	
					// Entries of the log directory are matched by name prefix. They are folders
					// named "<base dir>#<name>" (see JournalWriter), and delete removes no folder
					// that still holds files, so another combination's history is never lost.
					if (combinHistoryDir.exists() && combinHistoryDir.isDirectory()){
						File[] combinHistoryFiles = combinHistoryDir.listFiles(
								new CombinHistoryFileFilter(combinName));
						for (File historyFile: combinHistoryFiles){
							historyFile.delete();
						}
					}
				} catch (IOException e) {
					((MyActivity)getActivity()).showToast(getActivity().getString(
							R.string.err_failed_to_delete_combis) + " " +
							getActivity().getString(R.string.err_bad_sd_state));
					// An IOException for one name is reported and logged, and the loop goes on to
					// the next name.
					Logger.error(getActivity().getApplicationContext(),
							LOG_TAG, "failed to read combination names", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			// Reloading after the delete drops the removed rows from the list.
			execLoadCombinationsTask();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			
			try {
				((MyActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e){/*NOP*/}

			super.onCancelled();
		}
		
	}

	/**
	 * Case-sensitive startsWith on the bare entry name; dir is unused, and an empty expr accepts
	 * every entry.
	 */
	private class CombinHistoryFileFilter implements FilenameFilter{
		String expr = "";
		
		public CombinHistoryFileFilter(String expr){
			super();
			this.expr = expr;
		}
		
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(expr);
		}
		
	}

}
