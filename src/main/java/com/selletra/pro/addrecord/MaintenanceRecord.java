/*
 * Activity for entering, viewing or editing a maintenance expense record made of several service
 * lines. Intent flags read in onCreate choose between a new entry, a history view (read-only or
 * editable) or a form prefilled from a reminder. History mode reads a journal file into a
 * MaintenanceRecordItem and fills the form from it. Each service row in serviceListControl has a
 * matching entry, at the same index, in pendingToInsert. historyPOJOs, loaded from the database,
 * gives the previous date and odometer for each service type so each row can show how much time
 * and distance have passed since then. Saving builds a MaintenanceRecordItem from the form and
 * sends its text to the bound Journal service through a Messenger.
 */
package com.selletra.pro.addrecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.addrecord.utils.AddServiceDialog;
import com.selletra.pro.addrecord.utils.ServicePendingToInsert;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ExpensesHistoryPOJO;
import com.selletra.pro.db.pojo.ReminderPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.GeneralInfoActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.gui.activity.SimpleFileReader;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.expenses.ExpensesBase;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.gui.view.ItemsListEditControl;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.PoiHelper;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the add-service dialog for new lines, to the list control for row, total and
 * first/last row changes, and to the base class for changes of the previous record or the
 * odometer.
 */
public class MaintenanceRecord  extends ExpensesBase implements
		AddServiceDialog.OnServiceItemAddedListener, ItemsListEditControl.ItemsListEditControlListener,
		ExpensesBase.onPrevRecordChangedListener, ExpensesBase.onOdometerChangedListener {

	private static final String DIALOG_TAG = "add_service_dialog";
	private static final String TAG = "MaintenanceRecord";

	public static final String EXTRA_CONFIRMED_DATE = "extra_confirmed_date";
	public static final String EXTRA_ODOMETER = "extra_odometer";
	public static final String EXTRA_CAR_ID = "extra_car_id";
	public static final String EXTRA_TYPE_ID = "extra_type_id";

	public static final String IS_FROM_REMINDER = "is_from_reminder";

	/**
	 * isHistory and isEdit come from intent extras once in onCreate and do not change afterwards,
	 * so onResume and onPause always test the same condition.
	 */
	private boolean isHistory;
	private String fileName;
	private boolean isEdit;
	private boolean isFromReminder;

	private static final String JOURNAL_NAME = "Maintenance";

	/**
	 * Set by journalConnection once the Journal service binds, and reset to null when it
	 * disconnects.
	 */
	private Messenger journalMessenger;
	private LinearLayout layoutTotalPrice;
	private TextView tVTotalPrice;

	private View lineAddService;
	private TextView tVAddNewService;
	private RelativeLayout rlAddNewService;

	private ItemsListEditControl serviceListControl;
	private ArrayList<ExpensesHistoryPOJO> historyPOJOs;
	private Spinner spinnerCurrency;

	private final ServiceConnection journalConnection = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			journalMessenger = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			journalMessenger = new Messenger(service);
		}
	};


	/**
	 * Set from the history file version in initAsHistory and passed to shouldShowDeltaData when
	 * the form is filled.
	 */
	private boolean isNewFile = true;
	/**
	 * Cleared in onCreate; saveButtonClick sets it to the record date in milliseconds as text, and
	 * it becomes the new file name in the journal write.
	 */
	private String newfileName = null;

	/**
	 * Type id of the placeholder entry kept at index 0 of historyPOJOs. addNewServiceLine only
	 * looks up ids above zero, so this id never produces deltas.
	 */
	private final static int HINT_INDEX_TYPE = -1;
	private ExpensesHistoryPOJO hint;

	/**
	 * Kept in the same order as the rows of serviceListControl, because onItemDeleted and
	 * updateServiceData address both by the same position.
	 */
	private ArrayList<ServicePendingToInsert> pendingToInsert = new ArrayList<>();
	/**
	 * True when the activity is recreated from saved state, so initAsHistory and fillFormFromItem
	 * do not rebuild rows that onRestoreInstanceState will restore.
	 */
	private boolean isRestored = false;
	/**
	 * Taken from the history item and shown again on every onResume while in history mode.
	 */
	private List<String> photoFilePaths = null;

	@Override
	public BundleViewHelper.BundleViewEnum getType() {
		return BundleViewHelper.BundleViewEnum.MAINTENANCE_RECORD;
	}

	@Override
	protected boolean isStrong() {
		return true;
	}
	@Override
	protected boolean hasBackArrow() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHistory = getIntent().getBooleanExtra("isHistory",
				false);
		isEdit = getIntent().getBooleanExtra("isEdit",
				false);
		isFromReminder =  getIntent().getBooleanExtra(IS_FROM_REMINDER,false);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_maintenance_record);
		fileName = getIntent()
				.getStringExtra("com.selletra.pro.histortyFileName");
		newfileName = null;
		if (savedInstanceState != null) {
			// The saved lists are applied later, in onRestoreInstanceState, which runs after
			// onCreate.
			isRestored = true;
		}

		spinnerCurrency = findViewById(R.id.maintenance_currency_sp);
		initCurrencySpinner(spinnerCurrency);

		serviceListControl = findViewById(R.id.itemListEditControl);
		serviceListControl.setItemsListEditControlListener(this);
		tVAddNewService = findViewById(R.id.tv_add_new_service);
		rlAddNewService = findViewById(R.id.rl_add_new_service);
		lineAddService = findViewById(R.id.v_add_service_bottom_line);
		layoutTotalPrice = findViewById(R.id.ll_total_price);
		tVTotalPrice = findViewById(R.id.tv_total_price);
		// Placeholder entry that updateHistoryPojos inserts at the head of each fetched history
		// list.
		hint = new ExpensesHistoryPOJO(HINT_INDEX_TYPE,
				getString(R.string.expenses_spinner_hint));
		rlAddNewService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkAndStartNewServiceDialog(HINT_INDEX_TYPE);
			}
		});

		// Listeners are registered before initAsHistory and initFromReminder fill the form. If
		// both flags are set, initFromReminder runs second, so its car and odometer replace the
		// values from the file.
		setPrevRecordChangedListener(this);
		setOdometerChangedListener(this);
		if (isHistory()) {
			initAsHistory();
		}
		if(isFromReminder){
			initFromReminder();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both lists are saved so a recreated activity can show its rows again without reading the
		// database or the file.
		outState.putParcelableArrayList("historyList", historyPOJOs);
		outState.putParcelableArrayList("pendingList", pendingToInsert);
		isRestored = false;
	}

	@Override
	protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			historyPOJOs = savedInstanceState.getParcelableArrayList("historyList");
			pendingToInsert = savedInstanceState.getParcelableArrayList("pendingList");
			// Rebuilds the rows from the restored pending list. Because isRestored was true during
			// onCreate, no rows exist yet, so none are doubled.
			fillAllPendingServices();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isHistory && !isEdit) {
			createMenu(this, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The type is everything before the last '#'. For example, "a#b#c" gives "a#b". A name
		// without '#' makes substring throw.
		String type = fileName.substring(0,
				fileName.lastIndexOf("#"));
		return menuHandler(item.getItemId(), fileName, type, this);
	}

	/**
	 * Picks the viewer activity for the file type, passes the history flags and the file name, and
	 * then closes this screen.
	 */
	@Override
	public void startHistoryActivity(String fileName, String type, boolean isEdit) {
		Intent newFormIntent;
		Journal.FileType fileType = Journal.FileType.getEnum(type);
		switch (fileType) {
			case SRS:
			case WAY:
				newFormIntent = new Intent(this, OBDDataHistoryFragmentActivity.class);
				break;
			case GI:
				newFormIntent = new Intent(this, GeneralInfoActivity.class);
				newFormIntent.putExtra("isHistory", true);
				break;
			case FUELING:
				newFormIntent = new Intent(this, FuelingRecord.class);
				newFormIntent.putExtra("isHistory", true);
				newFormIntent.putExtra("isEdit", isEdit);
				break;
			case MAINTENANCE:
				newFormIntent = new Intent(this, MaintenanceRecord.class);
				newFormIntent.putExtra("isHistory", true);
				newFormIntent.putExtra("isEdit", isEdit);
				break;
			case TCODES:
				newFormIntent = new Intent(this, TroubleCodesActivity.class);
				newFormIntent.putExtra("isHistory", true);
				newFormIntent.putExtra("com.selletra.pro.histortyFileName", fileName);
				break;
			default:
				newFormIntent = new Intent(this, SimpleFileReader.class);
				break;
		}
		OBDDataHistoryFragmentActivity.isNewLaunch = true;
		newFormIntent.putExtra("type", type);
		newFormIntent.putExtra("com.selletra.pro.histortyFileName", fileName);
		startActivity(newFormIntent);
		finish();
	}

	@Override
	public void onResume() {
		if(isHistory){
			fillPhotosList(photoFilePaths);
		}

		// The journal service is bound only in modes that can save, and the button panel is shown
		// only in those modes. onPause unbinds under the same condition, so each bind has a
		// matching unbind.
		if (!isHistory() || isEditMode()) {
			bindService(new Intent(getApplicationContext(), Journal.class),journalConnection,Context.BIND_AUTO_CREATE);
			View buttonPanel = findViewById(R.id.expenses_base_buttonPanel);
			buttonPanel.setVisibility(View.VISIBLE);
		}
		changeStateOfViews();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (!isHistory() || isEditMode()) {
			unbindService(journalConnection);
		}
		super.onPause();
	}

	@Override
	protected ServiceConnection getServiceConnection() {
		return null;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.maintenance);
	}

	/**
	 * If reading fails, the exception is logged and a null data string is passed on to the version
	 * check and the parser.
	 */
	private void initAsHistory() {
		// Read data from file
		String data = null;
		try {
			data = FileManager.readHistoryFileV2(getApplicationContext(),
					fileName);
		} catch (Exception e) {
			Logger.error(this, TAG, e.getMessage(), e);
		}
		// Get file version
		int ver = FileManager.getFileVersion(data);
		isNewFile = isNewFile(ver);
		if(!isRestored) {
			MaintenanceRecordItem item = MaintenanceRecordItem.fromString(getApplicationContext(), data);
			fillFormFromItem(item);
		}
	}

	/**
	 * Hands the current history list to the dialog so it can offer known service types.
	 */
	private void startAddServiceDialog(long typeID) {
		AddServiceDialog serviceDialog = new AddServiceDialog();
		serviceDialog.setTypes(historyPOJOs);
		serviceDialog.show(getSupportFragmentManager(), DIALOG_TAG);
	}

	private void initFromReminder(){
		// The car id defaults to 1. An odometer of -1 means none was sent;
		// startMaintenanceActivity only sends one for distance reminders.
		long carID = getIntent().getLongExtra(EXTRA_CAR_ID,1);
		double odometer = getIntent().getDoubleExtra(EXTRA_ODOMETER,-1);
		long typeID = getIntent().getLongExtra(EXTRA_TYPE_ID,HINT_INDEX_TYPE);
		selectCarById(carID);
		if(odometer != -1){
			setOdometerValue(String.valueOf(odometer));
		}
	}

	/**
	 * Only the read-only history view is changed. Every control under the root is disabled, then
	 * the photo strip is enabled again so photos can still be browsed, and the location button and
	 * address stay usable.
	 */
	private void changeStateOfViews(){
		if (isHistory() && !isEditMode()) {
			ScrollView scrollView = (ScrollView) findViewById(R.id.expenses_base_scrollView);
			ViewGroup.MarginLayoutParams mr = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
			mr.bottomMargin = 0;
			scrollView.setLayoutParams(mr);
			scrollView.scrollTo(0, 0);
			disableEnableControls(false, (ViewGroup) findViewById(R.id.expenses_base_root_view));
			serviceListControl.hideAllBtn();
			carSpinner.setEnabled(false);
			spinnerCurrency.setEnabled(false);
			rlAddNewService.setVisibility(View.GONE);
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.exp_base_hsv_photoView);
			disableEnableControls(true, horizontalScrollView);
			setPlaceSpinnerVisible(false);
			changeStateLocationBtn(true);
			enableAddressTextView(true);
		}
	}

	private void fillFormFromItem(MaintenanceRecordItem item){
		if (item != null) {
			setName(item.getName());
			setCommentText(item.getComment());
			// A stored date of 0 means no date was saved, so the pickers keep their current value.
			if(item.getMaintenanceDate() != 0) {
				setupPickers(item.getMaintenanceDate());
			}
			photoFilePaths = item.getPhotoFilePaths();
			setOdometerValue(item.getMileage());
			setAddress(item.getAddress());
			makeAddressClickable();
			selectCarById(item.getCarId());
			String currency = item.getCurrency();
			// Older records may lack a currency, so the currency from preferences is used instead.
			if (currency == null){
				currency = getCurrencyFromPref();
			}
			setTextSpinnerCurrency(spinnerCurrency, currency);
			shouldShowDeltaData(isNewFile());
			setCoords(item.getLatitude(),item.getLongitude());


			// Rows are built only on a fresh start; after recreation they come from the saved
			// bundle.
			if(!isRestored) {
				updateHistoryPojos(false);
				prepareHistoryServices((ArrayList<MaintenanceServiceItem>) item.getMaintenanceServiceList());
				fillAllPendingServices();
			}
		}
	}


	/**
	 * Fetches service history for the current car at the searched time and puts the hint first.
	 * Without hardUpdate, an existing list, such as one restored from the bundle, is kept.
	 */
	private void updateHistoryPojos(boolean hardUpdate){
		if(historyPOJOs == null || hardUpdate) {
			long carId = getCarId();
			historyPOJOs = DbPojoFetcher.getExpensesHistory(this, getExpensesCategory(),
					getTimeForTableSearch(), carId);
			historyPOJOs.add(0, hint);
		}
	}

	private void prepareHistoryServices(ArrayList<MaintenanceServiceItem> services){
		// Runs only while the pending list is empty, so records are not added twice. Each stored
		// service is matched to a history type by its name. With no match its type id stays 0, and
		// its row shows no delta.
		if(pendingToInsert != null && pendingToInsert.isEmpty() && services != null) {
			for (MaintenanceServiceItem item : services
					) {
				long typeId = 0;
				double price = item.getPrice();
				String name = item.getServiceDescription();
				String desc = item.getServiceDescriptionNotName();
				ExpensesHistoryPOJO serviceItem = getHistoryItem(name);
				if (serviceItem != null) {
					typeId = serviceItem.getTypeId();
				}
				pendingToInsert.add(new ServicePendingToInsert(typeId,name,desc,price));
			}
		}
	}


	@Override
	public void saveButtonClick() {
		String stationName = getPlaceName();
		String comment = getComment();

		// The record date doubles as the new file name. For example, 1500000000000 ms gives
		// "1500000000000".
		long dateMillis = getTimeFromPickers();
		newfileName = dateMillis + "";
		List<MaintenanceServiceItem> maintenanceServiceItemList = serviceListControl.getAllRecords();

		// Save distance values
		final String mileage = MetricsUnitConverter.convertDistanceToMetric(getOdometerValue());

		final String address = getAddress();

		String cur = getCurrencyAndSave(spinnerCurrency);

		// A point of interest is recorded only when a station name was entered.
		if(!TextUtils.isEmpty(stationName)) {
			DBInterface.checkAndInsertPoi(this,
					PoiHelper.getPoiCategoryFrom(getExpensesCategory()), stationName,
					address, dateMillis, getLatitude(), getLongitude());
		}

		List<String> photos = getPhotoFilePaths();
		long carId = getCarId();
		MaintenanceRecordItem item = new MaintenanceRecordItem(getLatitude(), getLongitude(),
			stationName, true, dateMillis,
				maintenanceServiceItemList, mileage, comment, address, photos, carId,cur);
		String log = item.toString();
		// fileName is the existing history file, if any, and newfileName is the name to write. The
		// Journal service receives both.
		MessengerIO.sendMsg(MaintenanceRecord.this,
				journalMessenger, null,
				Journal.Instruction.WRITE_TEXT.getValue(),
				new Journal.TextLog(JOURNAL_NAME, log, fileName, newfileName,
						Journal.FileType.MAINTENANCE, getCar(), "custom"));
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected boolean isHistory() {
		return isHistory;
	}

	@Override
	protected boolean isEditMode() {
		return isEdit;
	}

	@Override
	protected boolean isNewFile() {
		return isNewFile;
	}

	@Override
	public View getNextViewForFocus() {
		return null;
	}

	@Override
	public void onOdometerFocusLost() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION:
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public ExpensesCategory getExpensesCategory() {
		return ExpensesCategory.SERVICE;
	}

	@Override
	public void serviceAdded(long typeId, String serviceName, String description, Double cost) {
		// The data entry is added before the row, so both lists grow in the same order and keep
		// matching indexes.
		pendingToInsert.add(new ServicePendingToInsert(typeId,serviceName,description,cost));
		addNewServiceLine(typeId,serviceName,description,cost);
	}

	/**
	 * Called when the first row appears. The add-service label shrinks and the divider and total
	 * become visible; onFirstDeleted reverses this when the last row goes.
	 */
	@Override
	public void onFirstAdded() {
		tVAddNewService.setTextSize(14);
		lineAddService.setVisibility(View.VISIBLE);
		layoutTotalPrice.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFirstDeleted() {
		tVAddNewService.setTextSize(18);
		lineAddService.setVisibility(View.GONE);
		layoutTotalPrice.setVisibility(View.GONE);
	}

	@Override
	public void onTotalPriceChanged(double totalPrice) {
		tVTotalPrice.setText(String.valueOf(totalPrice));
	}

	@Override
	public void onItemDeleted(int pos) {
		// pos is the index of the row removed by the list control, which is the same index in
		// pendingToInsert.
		pendingToInsert.remove(pos);
	}


	/**
	 * By default the row shows a placeholder date and the current odometer. For a known type with
	 * an earlier date, the row shows the time since then. If the history entry has an odometer
	 * value, the row shows the distance since then.
	 */
	private void addNewServiceLine(long typeId,String serviceName, String desc, Double cost){
		String date = getDateMock();
		String odometer = getOdometerMock();
		if(typeId > 0) {
			ExpensesHistoryPOJO serviceItem = getHistoryItem(typeId);
				if (serviceItem != null) {
					if (serviceItem.getDate() != 0)
						date = getTimeDelta(serviceItem.getDate());
						if (serviceItem.getOdometer() != null)
							odometer = getOdometerDelta(serviceItem.getOdometer());
				}
		}
		serviceListControl.addNewRecord(serviceName, cost, odometer, date, desc);
	}

	/**
	 * Same calculation as addNewServiceLine, but it updates an existing row at pos instead of
	 * adding one.
	 */
	private void updateRecordInfo(int pos, long typeId){
		String date = getDateMock();
		String odometer = getOdometerMock();
		if(typeId > 0) {
			ExpensesHistoryPOJO serviceItem = getHistoryItem(typeId);
			if (serviceItem != null) {
				if (serviceItem.getDate() != 0)
					date = getTimeDelta(serviceItem.getDate());
				if (serviceItem.getOdometer() != null)
					odometer = getOdometerDelta(serviceItem.getOdometer());
			}
		}
		serviceListControl.updateValuesOfRow(pos,odometer,date);
	}


	/**
	 * The previous reading is converted to display units and subtracted from the current reading.
	 * For example, a previous 1000 and a current 1500 in the same units give "500". If either
	 * value does not parse, the current odometer is shown instead.
	 */
	private String getOdometerDelta(String prevOdometer){
		if(prevOdometer != null) {
			try {
				Double prev = Double.parseDouble(prevOdometer);
				prev = MetricsUnitConverter.convertDistance(prev);
				Double curr = Double.valueOf(getOdometerValue());
				return formatDouble(curr - prev);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return getOdometerMock();
	}


	private String getDateMock(){
		return getString(R.string.service_date_mock);
	}

	/**
	 * With no earlier record, the row shows the absolute current reading.
	 */
	private String getOdometerMock(){
		return getOdometerValue();
	}

	/**
	 * Adds a row for each pending entry without changing the pending list itself.
	 */
	private void fillAllPendingServices(){
		for (ServicePendingToInsert item: pendingToInsert
				) {
			addNewServiceLine(item.getTypeId(),item.getName(),item.getDescription(),item.getPrice());
		}
	}

	private void updateServiceData(){
		// Index i refers to the same service in pendingToInsert and in the list control, so each
		// row is refreshed with its own type's history.
		for (int i = 0; i < pendingToInsert.size(); i++) {
			ServicePendingToInsert item = pendingToInsert.get(i);
			updateRecordInfo(i,item.getTypeId());
		}
	}
	@Nullable
	private ExpensesHistoryPOJO getHistoryItem(long typeId){
		// Returns the first entry with that type id, or null if the list is null or empty or has
		// no match.
		if(historyPOJOs != null && !historyPOJOs.isEmpty()){
			for (ExpensesHistoryPOJO item: historyPOJOs
					) {
				if(item.getTypeId() == typeId){
					return item;
				}
			}
		}
		return null;
	}

	@Nullable
	private ExpensesHistoryPOJO getHistoryItem(String name){
		if(historyPOJOs != null && !historyPOJOs.isEmpty()){
			for (ExpensesHistoryPOJO item: historyPOJOs
					) {
				// Exact name match, first hit wins. The hint entry carries the spinner hint text
				// as its name.
				if(item.getName().equals(name)){
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void onPrevRecordChanged() {
		// History depends on the selected car and date, so it is fetched again before the row
		// deltas are recomputed.
		updateHistoryPojos(true);
		updateServiceData();
	}

	@Override
	public void onOdometerChanged() {
		// Only the odometer changed, so the cached history is kept and only the deltas are redone.
		updateServiceData();
	}

	public static void startMaintenanceActivity(Context context,ReminderPojo pojo){
		// Only reminders of the service category open this screen. Any other reminder, or null,
		// does nothing.
		if(pojo != null && pojo.getCategory() == ExpensesCategory.SERVICE){
			Intent intent = new Intent(context, MaintenanceRecord.class);
			intent.putExtra(IS_FROM_REMINDER,true);
			intent.putExtra(EXTRA_CAR_ID, pojo.getCarId());
			if(pojo.isDistReminder()){
				intent.putExtra(EXTRA_ODOMETER, pojo.getFinalDist());
			}
			intent.putExtra(MaintenanceRecord.EXTRA_TYPE_ID, pojo.getTypeId());

			context.startActivity(intent);
		}
	}

	private void checkAndStartNewServiceDialog(long typeId){
		// A new dialog opens only if no fragment with this tag exists, or if its dialog is not
		// showing, so one tap cannot stack two dialogs.
		Fragment addServiceDialog = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (addServiceDialog instanceof DialogFragment) {
			if (!((DialogFragment)addServiceDialog).getDialog().isShowing()){
				startAddServiceDialog(typeId);
			}
		} else {
			startAddServiceDialog(typeId);
		}
	}
}
