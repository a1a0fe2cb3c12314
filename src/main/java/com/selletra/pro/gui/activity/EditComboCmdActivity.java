/*
 * Lets the user build or edit a named list of commands and save it as a text file in the
 * combinations directory, with optional widget settings for each command. onCreate reads the file
 * named in the intent, if any, through parseCmdLine into cmdListCmdStr and widgetItemMap, then
 * resolves the ids to command objects in cmdListCmd. The picker activity replaces the whole
 * command list and the widget editor replaces single entries; both arrive through onActivityResult
 * and are redrawn in onResume. Saving deletes the old file and writes a new one under the current
 * name, and the edited flags decide whether save is offered and whether back asks first.
 */
package com.selletra.pro.gui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.listeners.SimpleTextWatcher;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.FileUtils;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ViewUtils;
import com.selletra.pro.util.adapters.SelectedOBDCmdsAdapter;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.adapters.WidgetType;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.galtania.widget.view.RangeItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditComboCmdActivity extends MyActivity {
	/**
	 * Request code for CreateWidgetActivity; its result carries one WidgetItem that replaces the
	 * stored settings for that command.
	 */
	public static final int WIDGET_EDIT_REQUEST_CODE = 1010;
	protected boolean hasBackArrow() {
		return true;
	}

	@Override
	public BundleViewHelper.BundleViewEnum getType() {
		return BundleViewHelper.BundleViewEnum.SETTINGS;
	}

	private static final String LOG_TAG = "SelectedOBDCmdsActivity";
	private ListView selectedCmdsList;
	private Button addCommandsButton;
	private FloatingActionButton editCommandsButton;
	private TextView widgetNameView;
	/**
	 * Command ids in the order read from the file or returned by the picker; also sent to the
	 * picker as its starting selection.
	 */
	private final List<String> cmdListCmdStr = new ArrayList<>();
	/**
	 * Command objects actually shown and saved; ids that match no known command never get here.
	 */
	private final List<IDynamicBaseCMD> cmdListCmd = new ArrayList<>();
	/**
	 * Widget settings keyed by command id; a command without an entry is saved as a bare id.
	 */
	private final Map<String, WidgetItem> widgetItemMap = new HashMap<>();
	private StatFs stat;
	private Drawable drawable;
	/**
	 * Name the combination was opened with, or null for a new one; it locates the old file for
	 * deletion even after the user renames it.
	 */
	private String initCombinFileName;
	/**
	 * Set once the command list or any widget's settings change after opening.
	 */
	private boolean isCombinationEdited;
	private boolean isCombinationNew;
	private String carId = StorageCommand.CURRENT_SESSION;
	private Gson gson = new Gson();

	// Line format: cmd;min;max;zones;animationTime;widgetType[;rangeItemsJson] or a bare command id
	public static void parseCmdLine(String line, List<String> outCmdList, Map<String, WidgetItem> outWidgetItemMap, Gson gson) {
		// Six or more fields build a WidgetItem, a single field is taken as a bare id, and lines
		// with two to five fields are skipped. For example "cmd;0.0;100.0;12;0.5;type" gives min
		// 0, max 100, 12 zones and animation time 0.5. The "0" header that saveWidget writes comes
		// back as a bare id and is kept only if some command's id equals it; an empty line
		// likewise becomes one empty id.
		String[] values = line.split(";");
		if (values.length >= 6) {
			try {
				String cmd = values[0];
				float min = Float.parseFloat(values[1]);
				float max = Float.parseFloat(values[2]);
				int zoneAmount = Integer.parseInt(values[3]);
				float animationTime = Float.parseFloat(values[4]);
				WidgetType widgetType = WidgetType.getByValue(values[5]);
				WidgetItem widgetItem =
						new WidgetItem(widgetType, cmd, min, max, zoneAmount, animationTime);
				// The id and widget are stored before the optional range JSON is parsed, so a
				// failure there keeps them without ranges, while a failure in the first six fields
				// adds nothing.
				outCmdList.add(cmd);
				outWidgetItemMap.put(cmd, widgetItem);

				// Only exactly seven fields read range items; a line with more than seven keeps
				// the widget but drops its ranges.
				if (values.length == 7) {
					ArrayList<RangeItem> rangeItems = gson.fromJson(values[6], WidgetItem.RANGE_ITEM_LIST_TYPE);
					widgetItem.setRangeItems(rangeItems);
				}

			} catch (RuntimeException e) {
				return;
			}
		} else if (values.length == 1) {
			outCmdList.add(line);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_obd_commands_layout);

		// Default result until saveWidget replaces it with RESULT_CANCELED.
		setResult(2);

		initViews();

		int primaryColor = ResourcesCompat.getColor(getResources(), ViewUtils.getIconColor(this), getTheme());
		drawable = AppCompatResources.getDrawable(this, R.drawable.ic_check_white_24dp);

		// The check icon takes the theme's icon colour in every variant except CARDR.
		if (drawable != null && VariantsEnum.getVariantsEnum() != VariantsEnum.CARDR) {
			drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
		}

		initCombinFileName = getIntent().getStringExtra("com.selletra.pro.combinationName");
		carId = getIntent().getStringExtra("com.selletra.pro.combinationCarId");
		if (null == carId) {
			carId  = StorageCommand.CURRENT_SESSION;
		}
		// A null name marks a new combination, which makes wasEdited true and hides the delete
		// item.
		isCombinationNew = initCombinFileName == null;
		// Free-space figures for external storage, read by getAvialabBytes before each save.
		stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

		// Each change to the name can change wasEdited, so the menu is rebuilt to show or hide
		// save.
		widgetNameView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				invalidateOptionsMenu();
			}
		});
		// The initial name is set in a posted runnable after onCreate returns, which also fires
		// the watcher above; a null name leaves the field empty.
		widgetNameView.post(new Runnable() {
			@Override
			public void run() {
				widgetNameView.setText(initCombinFileName);
			}
		});

		// A failure creating the directory or reading the file shows an SD-state error and closes
		// the screen.
		try {
			File dirCmdCombin = new File(FileManager.getCmdCombinsDirFullName(getApplicationContext()));
			dirCmdCombin.mkdirs();
			if (!isCombinationNew) {
				readExistingCommands();
			}
		} catch (Exception e) {
			showToast(R.string.err_bad_sd_state);
			Logger.error(getApplicationContext(), LOG_TAG, "failed to open SelectedOBDCmdsActivity", e);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before onResume, so rebuilding the adapter here shows what the
		// picker or widget editor just returned; the adapter gets a copy, so later changes to
		// cmdListCmd need another rebuild.
		selectedCmdsList.setAdapter(new SelectedOBDCmdsAdapter(this, new ArrayList<>(cmdListCmd)));
		updateViewsVisibility();
		invalidateOptionsMenu();
		super.onResume();
	}

	/**
	 * With no commands only the add button shows; otherwise the list and the edit button show.
	 */
	private void updateViewsVisibility() {
		addCommandsButton.setVisibility(cmdListCmd.isEmpty() ? View.VISIBLE : View.GONE);
		editCommandsButton.setVisibility(cmdListCmd.isEmpty() ? View.GONE : View.VISIBLE);
		selectedCmdsList.setVisibility(!cmdListCmd.isEmpty() ? View.VISIBLE : View.GONE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// The picker's list is taken only when its result code is RESULT_CANCELED; any
				// other code shows a fetch error and leaves the current list as it is.
				if (resultCode != RESULT_CANCELED) {
					showToast(R.string.err_fail_fetch_cmds);
					return;
				}

				isCombinationEdited = true;
				if (data == null) {
					this.finish();
					return;
				}

				List<String> cmdListCmdString = data.getExtras().getStringArrayList("listcmd");
				cmdListCmd.clear();
				cmdListCmdStr.clear();
				if (cmdListCmdString != null) {
					// Ids from the picker are resolved against this car's commands, and
					// cmdListCmdStr is refilled from the resolved commands, so ids with no match
					// are dropped. Old entries in widgetItemMap stay, but saveWidget writes only
					// commands still in the list.
					cmdListCmd.addAll(StorageCommand.getInstance(carId).getCmdByList(cmdListCmdString));
					for (IDynamicBaseCMD cmd : cmdListCmd) {
						cmdListCmdStr.add(cmd.getId());

					}
				}
				break;
			case WIDGET_EDIT_REQUEST_CODE:
				// Only a confirmed edit that carries an item changes the map, replacing any
				// earlier settings for that command id.
				if (resultCode == RESULT_OK && data != null) {
					isCombinationEdited = true;
					WidgetItem widgetItem = (WidgetItem) data.getSerializableExtra("widget_item");
					if (widgetItem != null) {
						widgetItemMap.put(widgetItem.getCommand(), widgetItem);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Save is offered only when there is at least one command and something has changed.
	 */
	private boolean isWidgetSavingAvailable() {
		return !cmdListCmd.isEmpty() && wasEdited();
	}

	private boolean wasEdited() {
		// True for a new combination, a changed trimmed name, or any edit to the list or widgets.
		return isCombinationNew || !getFileName().equals(initCombinFileName) || isCombinationEdited;
	}

	/**
	 * Checks run in order: at least 100 free bytes, a non-empty list, a non-empty name, then no
	 * invalid file-name characters. The first failing check shows its alert or field error and
	 * returns false.
	 */
	private boolean canBeSaved() {
		String fileName = getFileName();
		if (getAvialabBytes() < 100) {
			showLessMemoryAlert();
		} else if (cmdListCmd.isEmpty()) {
			OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_empty_combin,
					R.string.dlg_body_empty_combin_not_saved, android.R.drawable.ic_dialog_alert, this, null, R.string.ok,
					null, R.string.cancel);
		} else if (fileName.isEmpty()) {
			widgetNameView.setError(getString(R.string.err_empty_field));
		} else if (FileUtils.containsInvalidCharacters(fileName)) {
			widgetNameView.setError(getString(R.string.err_invalid_char));
		} else {
			return true;
		}
		return false;
	}

	@NonNull
	private String getFileName() {
		// Trimmed, so "  Name " and "Name" address the same file.
		return widgetNameView.getText().toString().trim();
	}

	/**
	 * Writes a "0" header line, then one line per command in cmdListCmd order: the six- or
	 * seven-field form parseCmdLine reads when the command has widget settings, and the bare id
	 * otherwise. The writer is always closed. The screen finishes and true is returned once the
	 * file is written; a write error is logged and shown, and the screen stays open.
	 */
	private boolean saveWidget() {

		try {
			String filePath = getWidgetFullFileName(getFileName());
			File widgetFile = new File(filePath);
			BufferedWriter fbw = null;
			try {
				fbw = new BufferedWriter(new FileWriter(widgetFile));
				fbw.write("");

				fbw.write("0\n");

				String writeline;
				for (IDynamicBaseCMD cmd : cmdListCmd) {
					String commandId = cmd.getId();
					WidgetItem widgetItem = widgetItemMap.get(commandId);
					if (widgetItem != null) {
						String command = widgetItem.getCommand();
						float min = widgetItem.getMin();
						float max = widgetItem.getMax();
						int zoneAmount = widgetItem.getZoneAmount();
						float animationTime = widgetItem.getAnimationTime();
						WidgetType widgetType = widgetItem.getWidgetType();
						ArrayList<RangeItem> rangeItems = widgetItem.getRangeItems();
						if (rangeItems == null) {

							// Floats print through %s, so a min of 0 is written as "0.0", giving
							// e.g. "cmd;0.0;100.0;12;0.5;type".
							writeline = String.format("%s;%s;%s;%s;%s;%s", command, min, max, zoneAmount, animationTime, widgetType);
						} else {
							FirebaseCrash.log("toJson EditComboCmdActivity");

							// The range list goes into a seventh field as JSON, which parseCmdLine
							// reads back through gson.
							writeline = String.format("%s;%s;%s;%s;%s;%s;%s", command, min, max,
									zoneAmount, animationTime, widgetType, gson.toJson(rangeItems));
						}
					} else {
						writeline = commandId;
					}
					fbw.write(writeline + "\n");
				}
			} catch (Exception e) {
				Logger.error(getApplicationContext(), LOG_TAG, "", e);
				showToast(R.string.err_bad_sd_state);
				return false;
			} finally {
				if (null != fbw) {
					try {
						fbw.close();
					} catch (IOException ignored) {
					}
				}
			}
			setResult(RESULT_CANCELED);
		} catch (IOException e) {
			Logger.error(getApplicationContext(), LOG_TAG, "Failed to save new combination file.", e);
			showToast(R.string.err_bad_sd_state);
			return false;
		}
		finish();
		return true;
	}

	/**
	 * Reads the opened file into cmdListCmdStr and a local widget map, then keeps each command
	 * from getOldNumericCmd whose id appears there. cmdListCmd therefore follows
	 * getOldNumericCmd's order rather than the file's, and an id listed twice in the file still
	 * adds its command once. A missing file leaves every list empty.
	 */
	private void readExistingCommands() throws IOException {
		File existingWidgetFile = new File(getWidgetFullFileName(initCombinFileName));
		Map<String, WidgetItem> widgetItemMap = new HashMap<>();
		if (existingWidgetFile.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(existingWidgetFile));
			String line;

			while ((line = br.readLine()) != null) {
				parseCmdLine(line, cmdListCmdStr, widgetItemMap, gson);
			}
			br.close();
		}
		if (!cmdListCmdStr.isEmpty()) {
			List<IDynamicBaseCMD> cmds = StorageCommand.getInstance(carId).getOldNumericCmd(this);
			for (IDynamicBaseCMD cmd : cmds) {
				if (cmdListCmdStr.contains(cmd.getId())) {
					cmdListCmd.add(cmd);
				}
			}
			// Only settings for resolved commands reach the field map; a command with no settings
			// gets a null entry, which saveWidget writes as a bare id and the item click replaces
			// with defaults.
			for (IDynamicBaseCMD cmd : cmdListCmd) {
				String cmdId = cmd.getId();
				WidgetItem widgetItem = widgetItemMap.get(cmdId);
				this.widgetItemMap.put(cmdId, widgetItem);
			}
		}

	}

	private void showLessMemoryAlert() {
		OBDCardoctorApplication.showSingleButtonAlert(R.string.dlg_title_less_memory, R.string.dlg_body_less_memory,
				android.R.drawable.ic_dialog_alert, this, null, R.string.ok);
	}

	@SuppressWarnings("deprecation")
	private long getAvialabBytes() {
		// The block size is widened to long before multiplying, so the product cannot overflow int
		// on large volumes.
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}

	private void showDeleteDialog() {
		AlertDialog.Builder dlgAlert = getBuilder(this);
		dlgAlert.setTitle(R.string.action_delete);
		dlgAlert.setNegativeButton(R.string.cancel, null);
		dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteWidgetFile();
			}
		});
		dlgAlert.create().show();
	}

	/**
	 * For an existing combination this removes the file, its Journal subscription and its
	 * favourite entry before finishing; a new one just finishes. Save calls it too, after the
	 * renamed combination is written.
	 */
	private void deleteWidgetFile() {
		if (!isCombinationNew) {
			try {
				File file = new File(getWidgetFullFileName(initCombinFileName));
				//noinspection ResultOfMethodCallIgnored
				file.delete();
				Journal.removeSubscriber(initCombinFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			DBInterface.deleteFavCommand(getApplicationContext(), initCombinFileName);
		}
		finish();
	}

	private void editList() {
		Intent intent = new Intent(this, ListCmdsForCombinationActivity.class);
		// The picker gets the current ids as its starting selection under the "test" key, along
		// with this car's id.
		intent.putExtra("test", (java.io.Serializable) cmdListCmdStr);
		intent.putExtra("com.selletra.pro.combinationCarId", carId);
		startActivityForResult(intent, 1);
	}

	private AlertDialog.Builder getBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	private void initViews() {
		selectedCmdsList = (ListView) findViewById(R.id.selected_cmds_list);
		widgetNameView = (TextView) findViewById(R.id.widget_name);
		addCommandsButton = (Button) findViewById(R.id.button_add_commands);
		editCommandsButton = (FloatingActionButton) findViewById(R.id.fab_edit_commands);
		View.OnClickListener listEditClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editList();
			}
		};
		addCommandsButton.setOnClickListener(listEditClickListener);
		editCommandsButton.setOnClickListener(listEditClickListener);
		selectedCmdsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cmdListCmd, matching the adapter built from a copy of it in
				// onResume.
				IDynamicBaseCMD dynamicBaseCMD = cmdListCmd.get(position);
				WidgetItem widgetItem = widgetItemMap.get(dynamicBaseCMD.getId());
				// A command with no settings opens the editor with defaults.
				if (widgetItem == null) widgetItem = createBaseWidgetItem(dynamicBaseCMD);
				Intent intent = new Intent(EditComboCmdActivity.this, CreateWidgetActivity.class);
				intent.putExtra("widget_item", widgetItem);
				startActivityForResult(intent, WIDGET_EDIT_REQUEST_CODE);
			}
		});
	}

	@NonNull
	private WidgetItem createBaseWidgetItem(IDynamicBaseCMD dynamicBaseCMD) {
		// Defaults: a full speedometer spanning the command's own min and max, with BASE_ZONE_AMOUNT zones and
		// BASE_ANIMATION_TIME animation time.
		WidgetType widgetType = WidgetType.SPEEDOMETER_FULL;
		float min = (float) dynamicBaseCMD.getMinValue();
		float max = (float) dynamicBaseCMD.getMaxValue();
		int zoneAmount = CreateWidgetActivity.BASE_ZONE_AMOUNT;
		float animationTime = CreateWidgetActivity.BASE_ANIMATION_TIME;
		return new WidgetItem(widgetType, dynamicBaseCMD.getId(), min, max, zoneAmount, animationTime);
	}

	private String getWidgetFullFileName(String fName) throws IOException {
		// The combination name is used directly as the file name inside the combinations
		// directory.
		return FileManager.getCmdCombinsDirFullName(this) + "/" + fName;
	}

	public void onBackPressed() {
		// With unsaved changes a dialog comes first; its exit button finishes without saving and
		// cancel stays on this screen.
		if (wasEdited()) {
			OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_save_combin,
					R.string.dlg_body_save_combin, android.R.drawable.ic_dialog_alert, EditComboCmdActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, R.string.exit, null, R.string.cancel);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected ServiceConnection getServiceConnection() {
		return null;
	}

	@Override
	protected String getDescription() {
		return "editcmdlist";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_combined_cmd_list, menu);

		MenuItem menuSave = menu.findItem(R.id.save_widget);
		if (drawable != null) {
			menuSave.setIcon(drawable);
		}
		// The menu is rebuilt through invalidateOptionsMenu whenever the name or list changes, so
		// these flags follow the current state.
		menuSave.setVisible(isWidgetSavingAvailable());
		menu.findItem(R.id.delete_widget).setVisible(!isCombinationNew);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save_widget:
				// delete the old file, keep the new name
				if (canBeSaved() && saveWidget() && !getFileName().equalsIgnoreCase(initCombinFileName)) {
					// A rename leaves only the new file; an unchanged name, in any case, is
					// the file just written.
					deleteWidgetFile();
				}
				break;
			case R.id.delete_widget:
				showDeleteDialog();
				break;
		}
		return true;
	}

	@Override
	protected boolean isStrong() {
		return true;
	}
}
