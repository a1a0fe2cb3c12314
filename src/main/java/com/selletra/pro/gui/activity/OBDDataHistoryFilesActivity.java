/*
 * Lists the history files of one folder, given in the launch extras, and lets the user open,
 * filter, send or delete them. An AsyncTask loads the file list off the UI thread and builds a
 * DataHistoryFilesAdapter; fillList then keeps it in the static savedAdapter, binds it to the
 * ListView and rebuilds the toolbar filter spinner. One action button switches between creating a
 * fueling or maintenance record and three selection modes (mail, server, delete). The options menu
 * picks the mode, and isManager mirrors it into the adapter. Resume, deletes, context actions and
 * returning from a new record all reload through execLoadHistoryFilesList, and the scroll position
 * saved in onPause is restored after each reload.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.addrecord.FuelingRecord;
import com.selletra.pro.addrecord.MaintenanceRecord;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.util.FileHistoryUtils;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.adapters.DataHistoryFilesAdapter;
import com.selletra.pro.util.syncing.Synchronizer;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OBDDataHistoryFilesActivity extends HistoryFPActivity
		implements Synchronizer.ProgressListener {

	/**
	 * Bundle keys under which onSaveInstanceState stores the first visible row and its pixel
	 * offset.
	 */
	private static final String LIST_STATE_INDEX = "listStateIndex";
	private static final String LIST_STATE_TOP = "listStateTop";
	private static final String LOG_TAG = "OBDDataHistoryFilesActivity";

	/***
	 * Names for Extra data to launch the activity
	 */
	public static final String EXTRAS_FOLDER = "extrasFolder";

	/**
	 * The only running list load; execLoadHistoryFilesList cancels it before starting another, so
	 * a stale load cannot overwrite a newer one.
	 */
	private LoadHistoryFilesList loadHistoryFilesList;
	private ListView historyFilesList;
	/**
	 * Name and type of the long-pressed row, stored before the context menu opens and passed to
	 * menuHandler when an entry is chosen.
	 */
	private String name, type;
	/**
	 * Static, so it is shared by every instance of this activity; updateTypeBtn and the spinner
	 * filter act on it rather than on the ListView's adapter.
	 */
	static DataHistoryFilesAdapter savedAdapter;
	private String folder;
	Button actionButton;
	/**
	 * Mode ids for updateTypeBtn; CREATE_FILE is also the request code that onActivityResult
	 * checks.
	 */
	private final int DELETE_FILE = 2;
	private final int SEND_TO_EMAIL_FILE = 3;
	private final int SEND_TO_SERV_FILE = 4;
	private final int CREATE_FILE = 1;
	/**
	 * True while the button is in one of the selection modes, where rows can be ticked; false in
	 * create mode.
	 */
	private boolean isManager;

	boolean reuseSavedAdapter = false;
	/**
	 * index starts at -1 from the constructor, which tells fillList that there is no saved scroll
	 * position yet; numberHeader is the count of list headers subtracted from click positions.
	 */
	int index, top, numberHeader = 0;
	private Menu mMenu = null;

	private View vLimitedFunctionalityNotification;

	private Spinner spinner;
	List<HistoryListItem> itemList;

	/**
	 * index is set to -1 here so the first fillList does not scroll.
	 */
	public OBDDataHistoryFilesActivity() {
		super();
		index = -1;
	}

	/**
	 * Formats a duration in seconds as hours, minutes and seconds with localized unit suffixes.
	 * The comparisons are strict, so the hour part appears only above 3600. For example, 3725
	 * gives 1 hour, 2 minutes and 5 seconds, 125 gives 2 minutes and 5 seconds, and 45 gives 45
	 * seconds.
	 */
	private static String getTime(long time, Context context) {
		String str_time;
		if (time > 60 * 60) {
			str_time = time / (60 * 60)
					+ context.getString(R.string.hour)
					+ " "
					+ (time % (60 * 60)) / 60
					+ context.getString(R.string.minute)
					+ " "
					+ (time % 60)
					+ context.getString(R.string.second);
		} else if (time > 60) {
			str_time = (time % (60 * 60)) / 60
					+ context.getString(R.string.minute)
					+ " " + (time % 60)
					+ context.getString(R.string.second);
		} else {
			str_time = (time % 60)
					+ context.getString(R.string.second);
		}
		return str_time;
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	@Override
	public BundleViewHelper.BundleViewEnum getType() {
		return BundleViewHelper.BundleViewEnum.LOGBOOK;
	}

	@Override
	protected boolean isStrong() {
		return true;
	}

	/**
	 * Create mode: the button opens a dialog whose two buttons start the fueling or maintenance
	 * record screen with CREATE_FILE. Each one dismisses the dialog itself, because the custom
	 * view has no default buttons.
	 */
	private View.OnClickListener onCreateItemButtonClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(OBDDataHistoryFilesActivity.this);
			final View customizedAlertDialogView = OBDDataHistoryFilesActivity.this.getLayoutInflater().inflate(R.layout.customized_alertdialog, null);

			alertDialogBuilder.setView(customizedAlertDialogView);

			final android.app.AlertDialog alert = alertDialogBuilder.create();

			customizedAlertDialogView.findViewById(R.id.btnFueling).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OBDDataHistoryFilesActivity.this,
							FuelingRecord.class), CREATE_FILE);
					alert.dismiss();
				}
			});
			customizedAlertDialogView.findViewById(R.id.btnMaintenance).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OBDDataHistoryFilesActivity.this,
							MaintenanceRecord.class), CREATE_FILE);
					alert.dismiss();
				}
			});

			alert.show();
		}
	};

	/**
	 * Server mode: resolves every selected item to its log file on the UI thread, then uploads the
	 * list on a separate thread. The list is built before the thread starts, so clearing the
	 * selection right after does not change what is sent. If a file cannot be resolved, nothing is
	 * sent and a storage error is shown. The button returns to create mode in either case.
	 */
	private View.OnClickListener onSendToServButtonClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDataHistoryFilesAdapter().getSelItems().size() > 0) {
				try {
					final ArrayList<File> files = new ArrayList<File>();
					for (Object item : getDataHistoryFilesAdapter().getSelItems()) {
						files.add(FileManager.getCmdLogFile(item.toString(),
								getApplicationContext()));
					}
					new Thread(new Runnable() {

						public void run() {
							SupportSendHTTPMess.sendFiles(files, OBDDataHistoryFilesActivity.this, LOG_TAG);
						}
					}, "HistoryF sts").start();
				} catch (IOException e) {
					Logger.error(getApplicationContext(), "OBDDataHistoryFilesActivity", "Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(), R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
				}
				setBtnTypeToCreate();
			}
		}
	};

	/**
	 * Delete mode: after confirmation, each selected item is split on "__" into subfolder and file
	 * name under the log directory. Its database record is removed by absolute path and then the
	 * file is deleted.
	 */
	private View.OnClickListener onDeleteButtonClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDataHistoryFilesAdapter().getSelItems().size() > 0) {
				MyActivity.MyConfirmDialogBuilder dialog = new MyActivity.MyConfirmDialogBuilder(
						R.string.dlg_confirm_delete_history_files, null) {
					@Override
					public void handleOnPositiveClick(
							DialogInterface dialog, int whichButton,
							Object selectedOption) {
						try {
							for (Object item : getDataHistoryFilesAdapter().getSelItems()) {
								String s = "";
								// For example, an item "a__b.csv" maps to the log directory
								// followed by "/a/b.csv"; items with fewer than two parts do not
								// build that path.
								String[] fileName = item.toString().split("__");
								if (fileName.length >= 2)
									s = FileManager.getLogDirNames(getApplicationContext()) + "/" + fileName[0] + "/" + fileName[1];
								File fileToDelete = new File(s);
								DBInterface.deleteRecordCommonTable(getApplicationContext(), fileToDelete.getAbsolutePath());
								fileToDelete.delete();
							}
						} catch (IOException e) {
							showToast(getString(R.string.err_failed_to_delete_history) + " " + getString(R.string.err_bad_sd_state));
							Logger.error(getApplicationContext(),
									"OBDDataHistoryFilesActivity",
									"Failed to remove history files.", e);
							// Even with this early return, the finally block still reloads the
							// list and restores create mode.
							return;
						} finally {
							execLoadHistoryFilesList();
							updateTypeBtn(CREATE_FILE);
						}
					}

					@Override
					public void handleOnNegativeClick(
							DialogInterface dialog, int whichButton,
							Object selectedOption) {
					}
				};
				// The confirmation is not shown once the application has flagged an uncaught
				// exception.
				if (!OBDCardoctorApplication.isUncaughtException) {
					dialog.show();
				}
			}
		}
	};

	/**
	 * Mail mode: with nothing selected, it only drops back to create mode. Otherwise it copies
	 * each selected file to a temporary location on a worker thread and attaches the resulting
	 * Uris to an ACTION_SEND_MULTIPLE intent addressed to the saved default email.
	 */
	private View.OnClickListener onSendToMailButtonClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDataHistoryFilesAdapter().getSelItems().size() <= 0) {
				updateTypeBtn(CREATE_FILE);
			} else {
				new Thread(new Runnable() {

					public void run() {
						final Intent emailIntent = new Intent(
								Intent.ACTION_SEND_MULTIPLE);
						emailIntent.setType("text/plain");
						emailIntent
								.putExtra(
										Intent.EXTRA_EMAIL,
										new String[]{PreferenceManager
												.getDefaultSharedPreferences(
														getApplicationContext())
												.getString("defEmail", "")});
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								"OBD Car Doctor Log");
						emailIntent.putExtra(Intent.EXTRA_TEXT, "");

						// has to be an ArrayList
						ArrayList<Uri> uris = new ArrayList<Uri>();

						// convert from paths to Android friendly Parcelable
						// Uri's
						int i = 0;
						for (Object item : getDataHistoryFilesAdapter().getSelItems()) {
							// The counter starts at 1 for the first item and is passed to the copy
							// helper, so each temporary copy gets its own index.
							i++;
							try {
								uris.add(OBDCardoctorApplication.copyFileToTempDir(item.toString(), getApplicationContext(), i));
							} catch (IOException e) {
								// A file that fails to copy is left out, so the chooser can open
								// with fewer attachments than were selected.
								e.printStackTrace();
							}
						}
						emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						// The chooser and the selection reset must run on the UI thread. They come
						// after the loop because the loop still reads the selection.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Uses CREATE_FILE as its request code, so a RESULT_OK from the
								// chooser also makes onActivityResult reload the list.
								startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), CREATE_FILE);
								setBtnTypeToCreate();
							}
						});
					}
				}, "HistoryF email").start();
			}
		}

	};

	/**
	 * Rewires the one action button to the listener and label of the chosen mode and pushes the
	 * new manager flag into the shared adapter so rows redraw with or without selection. Unknown
	 * values leave the button as it was but still push the current flag. It also refreshes the
	 * location-permission banner each time.
	 */
	private void updateTypeBtn(int type) {
		setupLimitedFunctionalityNotification();

		switch (type) {
			case SEND_TO_EMAIL_FILE:
				actionButton
						.setOnClickListener(onSendToMailButtonClickedListener);
				actionButton.setText(R.string.send_to_email_file);
				isManager = true;
				break;
			case SEND_TO_SERV_FILE:
				actionButton
						.setOnClickListener(onSendToServButtonClickedListener);
				actionButton.setText(R.string.send_to_serv_file);
				isManager = true;
				break;
			case DELETE_FILE:
				actionButton.setOnClickListener(onDeleteButtonClickedListener);
				actionButton.setText(R.string.delete_file);
				isManager = true;
				break;
			case CREATE_FILE:
				isManager = false;
				actionButton
						.setOnClickListener(onCreateItemButtonClickedListener);
				actionButton.setText(R.string.create_file);
				break;
		}

		if (savedAdapter != null) {
			savedAdapter.setManager(isManager);
			savedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves any selection mode: restores create mode and drops the ticked items.
	 */
	private void setBtnTypeToCreate() {
		updateTypeBtn(CREATE_FILE);
		getDataHistoryFilesAdapter().clearSelectedItems();
	}

	/**
	 * Binds the filter choices to the toolbar spinner. The selected position indexes directly into
	 * itemList, so the spinner's list and itemList must stay the same list in the same order.
	 */
	private void updateFilterAdapter(List<HistoryListItem> itemArrayList) {
		ArrayAdapter<HistoryListItem> adapter = new ArrayAdapter<HistoryListItem>(
				this, R.layout.spinner_item, itemArrayList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
									   int item, long l) {
				// Filters by the item's type, which for every entry but "All" is a file type's
				// base directory.
				savedAdapter.setFilter(itemList.get(item).getType());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_data_history_files);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt(LIST_STATE_INDEX, -1);
			top = savedInstanceState.getInt(LIST_STATE_TOP, 0);
		}
		// Requires launch extras; the folder read here is what every list load scans.
		folder = getIntent().getExtras().getString(EXTRAS_FOLDER);

		actionButton = (Button) findViewById(R.id.btn_action_history_list_view);
		historyFilesList = (ListView) findViewById(R.id.history_data_files_list);
		registerForContextMenu(historyFilesList);
		// Sets create mode before any adapter exists; savedAdapter is null on a first launch, so
		// only the button changes.
		updateTypeBtn(CREATE_FILE);
		setUpToolbarContentView();

		if (!reuseSavedAdapter) {
			fillList();
		} else {
			fillList(savedAdapter);
		}
		// Raises a static flag on OBDDataHistoryFragmentActivity; startHistoryActivity sets the
		// same flag before opening a record.
		OBDDataHistoryFragmentActivity.isNewLaunch = true;
	}

	/**
	 * From Android M on, runtime permissions exist, so denials marked never-ask-again get special
	 * handling and the banner is refreshed; older versions fall through to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			RuntimePermissionUtils.handleNeverAskAgain(this,
					shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION"),
					permissions, grantResults);
			setupLimitedFunctionalityNotification();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Shows a banner while location permission is missing and hides it once granted; tapping it
	 * asks for the permission again.
	 */
	private void setupLimitedFunctionalityNotification() {
		vLimitedFunctionalityNotification = findViewById(R.id.v_limited_functionality_notification);
		vLimitedFunctionalityNotification.setOnClickListener(v ->
				RuntimePermissionUtils.requestLocationPermissions(this));

		if (!RuntimePermissionUtils.hasLocationPermission(this)) {
			vLimitedFunctionalityNotification.setVisibility(View.VISIBLE);
		} else {
			vLimitedFunctionalityNotification.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the first TabLayout found among the toolbar's children and inflates a spinner layout
	 * into the toolbar in its place. The spinner field is set here, so this must run before
	 * fillList builds the filter.
	 */
	private void setUpToolbarContentView() {
		Toolbar toolbar = getToolbar();

		TabLayout tabView = null;
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View childView = toolbar.getChildAt(i);
			if (childView instanceof TabLayout) {
				tabView = (TabLayout) childView;
				break;
			}
		}

		if (tabView != null)
			tabView.setVisibility(View.GONE);

		getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar);

		spinner = (Spinner) toolbar.findViewById(R.id.spinner);
		ImageView arrow = (ImageView) toolbar.findViewById(R.id.spinnerArrow);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when a record screen, or the mail chooser, reports success; cancelled
		// results leave the list as it is.
		if (requestCode == CREATE_FILE && resultCode == RESULT_OK)
			fillList();
	}

	private void fillList() {
		try {
			// Makes sure the log root exists before the background scan. mkdir creates only the
			// last path level.
			File file = new File(FileManager.getLogDirNames(this));
			file.mkdir();
			execLoadHistoryFilesList();
		} catch (IOException e) {
			showToast(R.string.err_bad_sd_state);
			Logger.error(getApplicationContext(),
					"OBDDataHistoryFilesActivity",
					"failed to open OBDDataHistoryFilesActivity", e);
			// Without usable storage the screen cannot list anything, so it shows an error and
			// closes.
			finish();
		}

	}

	/**
	 * Records the first visible row and its offset from the list's top padding so the next
	 * fillList can return to the same scroll position. An empty list has no child and gives offset
	 * 0.
	 */
	protected void onPause() {
		index = historyFilesList.getFirstVisiblePosition();
		View v = historyFilesList.getChildAt(0);
		top = (v == null) ? 0 : v.getTop() - historyFilesList.getPaddingTop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so files added or removed elsewhere appear, while the current
		// adapter is refreshed until the new one arrives.
		execLoadHistoryFilesList();

		if (historyFilesList.getAdapter() != null)
			getDataHistoryFilesAdapter().notifyDataSetChanged();

		setupLimitedFunctionalityNotification();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_STATE_INDEX, index);
		outState.putInt(LIST_STATE_TOP, top);
	}

	@Override
	protected void onDestroy() {
		// A pending load is cancelled here so it does not deliver a result after the screen is
		// gone.
		cancelLoadHistoryFilesList();
		if (historyFilesList != null && savedAdapter == getDataHistoryFilesAdapter())
			savedAdapter = null;
		super.onDestroy();
	}

	/**
	 * Exec load file names from history
	 */
	private void execLoadHistoryFilesList() {
		// Cancelling first keeps at most one load running. Per AsyncTask, a cancelled task calls
		// onCancelled instead of onPostExecute, so only the newest load fills the list.
		cancelLoadHistoryFilesList();
		loadHistoryFilesList = new LoadHistoryFilesList();
		loadHistoryFilesList.execute(this, folder);
	}

	/**
	 * Cancel loading file names from history
	 */
	private void cancelLoadHistoryFilesList() {
		if (loadHistoryFilesList != null) {
			loadHistoryFilesList.cancel(true);
			loadHistoryFilesList = null;
		}
	}


	/**
	 * Opens the screen tied to the file type string. TCODES, GI, MAINTENANCE, FUELING and
	 * CUST_ECONOMY get history extras; record types also receive isEdit. The file name, type and
	 * enum are always attached after the switch.
	 */
	public void startHistoryActivity(String fileName, String type, boolean isEdit) {
		Journal.FileType typeNew = Journal.FileType.getEnum(type);

		Intent intent = new Intent(this, typeNew.getActivity());
		switch (typeNew) {
			case TCODES:
				intent.putExtra("isHistory", true);
				intent.putExtra("com.selletra.pro.histortyFileName", fileName);
				break;
			case GI:
				intent.putExtra("isHistory", true);
				break;
			case MAINTENANCE:
				intent.putExtra("isHistory", true);
				intent.putExtra("isEdit", isEdit);
			case FUELING:
				intent.putExtra("isHistory", true);
				intent.putExtra("isEdit", isEdit);
				break;
			case CUST_ECONOMY:
				intent.putExtra("isHistory", true);
				intent.putExtra("isEdit", isEdit);
				break;
		}

		OBDDataHistoryFragmentActivity.isNewLaunch = true;
		intent.putExtra("type", type);
		intent.putExtra("com.selletra.pro.histortyFileName", fileName);
		intent.putExtra(Journal.FileType.BUNDLE_KEY, typeNew);
		startActivity(intent);
	}

	/**
	 * When the ListView has headers or footers, it wraps the adapter in a HeaderViewListAdapter,
	 * so that wrapper is unwrapped to reach the DataHistoryFilesAdapter; otherwise the adapter is
	 * cast directly.
	 */
	private DataHistoryFilesAdapter getDataHistoryFilesAdapter() {
		return (historyFilesList.getAdapter() instanceof HeaderViewListAdapter) ?
				(DataHistoryFilesAdapter) ((HeaderViewListAdapter) historyFilesList.getAdapter()).getWrappedAdapter() :
				(DataHistoryFilesAdapter) historyFilesList.getAdapter();
	}

	/**
	 * Fill list with log file names.
	 *
	 */

	private void fillList(DataHistoryFilesAdapter result) {
		// Stored even when null, so a failed load also clears the shared adapter used by
		// updateTypeBtn and the filter.
		savedAdapter = result;

		itemList = new ArrayList<HistoryListItem>();
		// "All" sits first at position 0; each other entry's type is a file type's base directory,
		// which the adapter filters on.
		itemList.add(new HistoryListItem(getString(R.string.all), "All", "0"));
		itemList.add(new HistoryListItem(getString(R.string.current_data), Journal.FileType.WAY.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.economy), Journal.FileType.ECONOMY.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.cmd_console), Journal.FileType.CONSOL.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.general_information), Journal.FileType.GI.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.other), Journal.FileType.SIMPLE_READ.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.fueling), Journal.FileType.FUELING.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.maintenance), Journal.FileType.MAINTENANCE.getBaseDir(), "0"));
		itemList.add(new HistoryListItem(getString(R.string.diagnostic_trouble_codes), Journal.FileType.TCODES.getBaseDir(), "0"));

		updateFilterAdapter(itemList);

		if (result != null) {
			historyFilesList.setAdapter(result);
			historyFilesList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
												android.view.View v, int position, long id) {
							// Rows above numberHeader are headers and are ignored; with no
							// headers, position 3 maps straight to adapter item 3. Separators and
							// rows without a tag do not open anything.
							if (position > numberHeader - 1) {
								String item = getDataHistoryFilesAdapter().getItem(position - numberHeader).getName();

								if (!getDataHistoryFilesAdapter().getItem(position - numberHeader).isSeparator() && v.getTag() != null)
									startHistoryActivity(item, v.getTag().toString(), false);
							}
						}
					});
			historyFilesList
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> v,
													   android.view.View view, int index, long id) {
							// Only rows carrying a HistoryListItem under this tag id open the
							// context menu. Returning true consumes the press, so no normal click
							// follows.
							if (view.getTag(R.id.aboutdialog_ok) != null) {
								v.setTag(view.getTag());
								name = ((HistoryListItem) view
										.getTag(R.id.aboutdialog_ok))
										.getName();
								type = ((HistoryListItem) view
										.getTag(R.id.aboutdialog_ok))
										.getType();
								openContextMenu(v);
							}
							return true;
						}

					});

			// If the launch intent names a type, the index of the matching filter entry is
			// selected in the action bar navigation. For example, a type equal to the economy base
			// directory gives index 2.
			if (getIntent().getExtras().getString("type") != null) {
				int selected=0;
				String type = getIntent().getExtras().getString("type");
				for (HistoryListItem item: itemList) {
					if(item.getType().equals(type)){
						getSupportActionBar().setSelectedNavigationItem(selected);
						break;
					}
					selected++;
				}
			}
		}

		// Restores the scroll position captured in onPause once the new adapter is bound.
		if (index != -1) {
			historyFilesList.setSelectionFromTop(index, top);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, android.view.View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		createMenu(this, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuHandler acts on the stored name and type; when it returns true, the list is reloaded
		// to reflect the change.
		if (menuHandler(item.getItemId(), name, type, this))
			execLoadHistoryFilesList();
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so the adapter built in the background can enable or disable every menu item
		// according to whether any rows exist.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.records_menu, menu);
		return true;
	}

	@Override
	public void reloadList() {
		execLoadHistoryFilesList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.send:
				updateTypeBtn(SEND_TO_EMAIL_FILE);
				break;
			case R.id.send_service:
				// Uploading requires a signed-in account; otherwise the service screen is opened
				// instead of entering server mode.
				if (getAccount().isSignedIn())
					updateTypeBtn(SEND_TO_SERV_FILE);
				else
					startActivity(new Intent(this, ServiceActivity.class));
				break;
			case R.id.delete_records:
				updateTypeBtn(DELETE_FILE);
				break;
			case R.id.delete_all_records:
				deleteAllFiles();
				break;
			case R.id.clear_db:
				// Clears the common table only; files on storage stay in place, and the list is
				// not reloaded.
				DBInterface.deleteAllCommonTable(this, null);
				break;
			case R.id.sync:
				break;
			default:
				// Unhandled items return false so the framework or superclass can process them.
				return false;
		}

		return true;
	}

	/**
	 * Asks before deleting everything in the current adapter. The first listener does nothing,
	 * while the second applies the same "__" path mapping and record removal as the selection
	 * delete. Its finally block resets isManager and reloads even after an error.
	 */
	private void deleteAllFiles() {
		OBDCardoctorApplication.showDoubleButtonAlert(
				R.string.dlg_confirm_delete_all_history_files_header,
				R.string.dlg_confirm_delete_all_history_files,
				android.R.drawable.ic_dialog_alert, this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				},
				R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							for (Object item : getDataHistoryFilesAdapter().getItems()) {
								String s = "";
								String[] fileName = item.toString().split("__");
								if (fileName.length >= 2)
									s = FileManager.getLogDirNames(getApplicationContext()) + "/" + fileName[0] + "/" + fileName[1];
								File fileToDelete = new File(s);
								DBInterface.deleteRecordCommonTable(getApplicationContext(), fileToDelete.getAbsolutePath());
								fileToDelete.delete();
							}
						} catch (IOException e) {
							showToast(getString(R.string.err_failed_to_delete_history) + " " + getString(R.string.err_bad_sd_state));
							Logger.error(getApplicationContext(),
									"OBDDataHistoryFilesActivity",
									"Failed to remove history files.", e);
							return;
						} finally {
							isManager = false;
							execLoadHistoryFilesList();
						}
					}
				},
				R.string.ok);
	}

	/**
	 * This task load file names from history and fill list view by them.
	 */
	class LoadHistoryFilesList extends
			AsyncTask<Object, Void, DataHistoryFilesAdapter> {
		@Override
		protected void onPreExecute() {
			// Blocks the screen with an indeterminate dialog while the file scan runs.
			showIntermediateProgressDialog(R.string.dlg_loading_title,
					R.string.dlg_loading_msg);
			super.onPreExecute();
		}

		@Override
		protected DataHistoryFilesAdapter doInBackground(Object... params) {
			// Cancellation is checked only once, before the scan; a cancel that arrives later
			// still builds the adapter, but the result is not delivered.
			if (isCancelled())
				return null;

			OBDDataHistoryFilesActivity activity = (OBDDataHistoryFilesActivity) params[0];
			String folder = (String) params[1];
			DataHistoryFilesAdapter result = null;
			ArrayList<HistoryListItem> initItems = FileHistoryUtils
					.loadFiles(activity, folder);

			// The anonymous subclass enables every options menu item only while the adapter has at
			// least one row, and disables them all when it is empty. The manager flag is read when
			// the load runs, so a mode change made during loading may not be reflected until the
			// next update.
			result = new DataHistoryFilesAdapter(activity, initItems, isManager) {
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();

					if (mMenu != null) {
						for (int i = 0; i < mMenu.size(); i++) {
							mMenu.getItem(i).setEnabled(getCount() > 0);
						}
					}
				}
			};

			return result;
		}

		@Override
		protected void onPostExecute(DataHistoryFilesAdapter result) {
			// Binds the new adapter before the dialog is dismissed. Any exception from dismissing
			// is swallowed, so the list still appears.
			fillList(result);
			try {
				dismissProgressDialog();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}

	@Override
	protected ServiceConnection getServiceConnection() {
		// No service connection is needed; the progress callbacks below drive the dialog instead.
		return null;
	}

	@Override
	protected String getDescription() {
		return this.getClass().getName();
	}

	/**
	 * Synchronizer progress: binding opens a determinate dialog, each progress step updates it
	 * with progress out of max, and unbinding closes it.
	 */
	@Override
	public void onBind() {
		showDeterminedProgressDialog(R.string.dlg_loading_title,
				R.string.dlg_syncing_files_msg);
	}

	@Override
	public void onProgress(int progress, int max) {
		updateProgressDialog(progress, max);
	}

	@Override
	public void onUnbind() {
		dismissProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// In a selection mode, back returns to create mode and clears the selection; only in
		// create mode does it leave the screen.
		if (isManager)
			setBtnTypeToCreate();
		else
			super.onBackPressed();
	}
}
