/*
 * Shows the user's history as a list of day records in a RecyclerView, filtered by a record-type
 * spinner placed in the toolbar. The records are kept in a static list that outlives any one
 * instance. The first onCreate loads it synchronously. Later reloads run in a background
 * DataBaseTask, triggered by the end of a sync, by content-observer changes or by results from
 * child screens. The observer is registered in onResume and removed in onPause and before a manual
 * sync. RxBus file-sync events push single-item updates straight into the adapter, and
 * lastQueriedDB throttles reloads caused by the observer.
 */
package com.selletra.pro.gui.activity.history;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.addrecord.FuelingRecord;
import com.selletra.pro.addrecord.MaintenanceRecord;
import com.selletra.pro.addrecord.reminder.RemindersActivity;
import com.selletra.pro.common.Constants;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.DatabaseProvider;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.DayRecord;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.HistoryFPActivity;
import com.selletra.pro.gui.activity.diagnostic.CustomTroubleCodeActivity;
import com.selletra.pro.gui.custom_economy.CustomEconomyActivity;
import com.selletra.pro.gui.view.LimitedFunctionalityNotification;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.syncing.Synchronizer;
import com.selletra.pro.util.syncing.Synchronizers;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.perf.metrics.AddTrace;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class HistoryGroupActivity extends HistoryFPActivity implements Synchronizer.ProgressListener {
    /**
     * Request codes for the create dialog. CODE_CREATE_FILE results are ignored in
     * onActivityResult, while CODE_CREATE_TC reloads history when the result is RESULT_OK.
     */
    private static final int CODE_CREATE_FILE = 1;
    private static final int CODE_CREATE_TC = 2;

    /**
     * Minimum gap in milliseconds between observer-triggered reloads. For example, with
     * lastQueriedDB at 10000, a change at 11500 is ignored and a change at 12001 reloads.
     */
    private static final int QUERY_INTERVAL = 2000;

    /**
     * Static, so it survives recreation of the activity and is shared by every instance. onCreate
     * queries only while it is null; after that, the list is replaced only by
     * DataBaseTask.onPostExecute.
     */
    private static List<DayRecord> historyData;
    /**
     * Set only when asyncUpdateHistoryData starts a task, not by the initial load in onCreate, so
     * the first observer change is never throttled by that load.
     */
    private static long lastQueriedDB = 0;

    private LimitedFunctionalityNotification limitedFunctionalityNotification;

    HistoryGroupAdapter mAdapter;

    RecyclerView historyRecyclerView;

    private CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause or before a manual
     * sync.
     */
    private MyObserver observer;

    @Override
    protected String getDescription() {
        return getClass().getName();
    }

    private ViewGroup viewGroupRoot;

    private Spinner spinner;

    /**
     * Spinner positions index into this list, so its order decides which type each position
     * filters.
     */
    ArrayList<HistoryListItem> itemList;

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    private Button addItemButton;

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    @AddTrace(name = "HistoryCreate", enabled = true)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TESTINGGGG", "onCreate: ");
        setContentView(R.layout.history_group);
        
        viewGroupRoot = (ViewGroup) findViewById(R.id.history_vg_root);
        historyRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        limitedFunctionalityNotification = (LimitedFunctionalityNotification) findViewById
                (R.id.limited_functionality_notification);

        addItemButton = (Button) findViewById(R.id.add_history_item);
        addItemButton.setOnClickListener(onCreateItemButtonClickedListener);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        historyRecyclerView.setLayoutManager(mLayoutManager);
        long time1 = System.currentTimeMillis();

        // Only the first creation in the process queries the database here, on the main thread;
        // later instances reuse the cached list.
        if (historyData == null) {
            historyData = DbPojoFetcher.getHistory(this, null, Account.getInstance(this).getUserId(), 2);
        }
        long time2 = System.currentTimeMillis();

        long time3 = System.currentTimeMillis();
        // The adapter starts with the cached list and later receives replacements through
        // setHistoryData or single-item updateCommonData calls.
        mAdapter = new HistoryGroupAdapter(historyData, this);
        historyRecyclerView.setAdapter(mAdapter);

        // Must run after mAdapter is set, because setting the spinner adapter can fire
        // onItemSelected, which calls mAdapter.setFilter.
        setUpToolbarContentView();

        long time4 = System.currentTimeMillis();

        Log.e("lifeTime", "HistoryCreate " + (time2 - time1) + ":" + (time3 - time2) + ":" + (time4 - time3));

        // Runs only while no vehicle is connected. If no sync is running, it starts one without a
        // progress listener; if one is running, it reloads from the database instead.
        if (ConnectionContext.getConnectionContext().isDisconnected()) {
            if (!Synchronizers.ULTIMATE.isSyncing()) {
                Synchronizers.ULTIMATE.synchronize(this, null);
            } else {
                asyncUpdateHistoryData();
            }
        }

        // A main-looper Handler makes onChange run on the UI thread, where asyncUpdateHistoryData
        // must start its AsyncTask.
        observer = new MyObserver(new Handler(Looper.getMainLooper()));

        // This subscription stays active until subscription.clear() in onDestroy, so events also
        // arrive while the activity is paused.
        subscription.add(
                RxBus.INSTANCE.data(CommonPojo.class, "action.broadcast.file.sync.next")
                        .subscribe(getUpdateSubscriber())
        );
    }

    private Subscriber<CommonPojo> getUpdateSubscriber() {
        return new SimpleSubscriber<CommonPojo>() {
            @Override
            public void onNext(CommonPojo commonPojo) {
                // Patches one record inside the adapter instead of reloading the whole history.
                mAdapter.updateCommonData(commonPojo);
            }
        };
    }

    /**
     * The `which` values follow the order of R.array.create_file_items, so reordering that array
     * changes which screen each entry opens. Only the trouble-code screen uses CODE_CREATE_TC,
     * which makes it the only create path that reloads on return.
     */
    View.OnClickListener onCreateItemButtonClickedListener = v -> new AlertDialog.Builder(HistoryGroupActivity.this)
            .setItems(R.array.create_file_items, (dialog, which) -> {
                switch (which) {
                    case 0:
                        startActivityForResult(new Intent(HistoryGroupActivity.this, MaintenanceRecord.class), CODE_CREATE_FILE);
                        break;
                    case 1:
                        startActivityForResult(new Intent(HistoryGroupActivity.this, FuelingRecord.class), CODE_CREATE_FILE);
                        break;
                    case 2:
                        startActivityForResult(new Intent(HistoryGroupActivity.this, CustomTroubleCodeActivity.class), CODE_CREATE_TC);
                        break;
                    case 3:
                        startActivityForResult(new Intent(HistoryGroupActivity.this, CustomEconomyActivity.class), CODE_CREATE_FILE);
                        break;
                    default:
                        break;
                }
            })
            .create()
            .show();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The location rationale flag tells RuntimePermissionUtils whether the user chose
            // never to ask again.
            RuntimePermissionUtils.handleNeverAskAgain(
                    this,
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION),
                    permissions,
                    grantResults
            );
            // Whether the notification is hidden depends on storage permission, while
            // setupLimittedFunctionalityNotification shows it based on location permission.
            limitedFunctionalityNotification.hideSelf(
                    RuntimePermissionUtils.hasStoragePermission(this)
            );
            // Animates the layout change caused by hiding the notification.
            TransitionManager.beginDelayedTransition(viewGroupRoot);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only ever makes the notification visible when location permission is missing; it never
        // hides it.
        setupLimittedFunctionalityNotification();

        // Passing true also reports changes to URIs below the common-table URI.
        getContentResolver().registerContentObserver(DatabaseProvider.CONTENT_URI_COMMON_TABLE, true, observer);
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.LOGBOOK;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.records_menu_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.clear_db:
                // Removes every common-table row. If the observer is registered, the resulting
                // change can trigger a throttled reload.
                DBInterface.deleteAllCommonTable(this, null);
                break;
            case R.id.sync:
                // A sync that is running or already finished is reset so that synchronize starts a
                // fresh run.
                if (Synchronizers.ULTIMATE.isSyncing() ||
                        Synchronizers.ULTIMATE.isFinished()) {
                    Synchronizers.ULTIMATE.reset();
                }

                // Keeps the sync's own database writes from triggering observer reloads; onUnbind
                // reloads once at the end instead. Registration returns at the next onResume.
                unregisterObserver();

                // Passing this as the ProgressListener makes onBind, onProgress and onUnbind drive
                // the progress dialog.
                Synchronizers.ULTIMATE.synchronize(this, this);
                break;
            case R.id.menu_open_reminder:
                Intent intent = new Intent(this, RemindersActivity.class);
                startActivity(intent);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onBind() {
        // Called when the sync starts reporting progress; it opens the determinate dialog that
        // onProgress advances.
        showDeterminedProgressDialog(R.string.dlg_loading_title, R.string.dlg_syncing_files_msg);
    }

    @Override
    public void onProgress(int step, int maximum) {
        // Moves the dialog to `step` out of `maximum`.
        updateProgressDialog(step, maximum);
    }

    @Override
    public void onUnbind() {
        dismissProgressDialog();
        // Closes the dialog and reloads history once the sync has finished writing.
        asyncUpdateHistoryData();
    }

    @Override
    protected void onDestroy() {
        subscription.clear();
        // Detaches this activity from the shared sync object so it no longer receives progress
        // callbacks.
        Synchronizers.ULTIMATE.unbind();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterObserver();
        // Cancels a pending load and clears the reference so the next asyncUpdateHistoryData call
        // can start a new one.
        if (dataBaseTask != null) {
            dataBaseTask.cancel(true);
            dataBaseTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_CREATE_FILE:
                break;
            case CODE_CREATE_TC:
                if (resultCode == RESULT_OK) {
                    asyncUpdateHistoryData();
                }
                break;
            // Request code CODE_OPEN_FILE reloads only when the result code is 5.
            case Constants.CODE_OPEN_FILE:
                if (resultCode == 5) {
                    asyncUpdateHistoryData();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the notification and makes a tap request location permission when that permission is
     * missing; otherwise it leaves the view unchanged.
     */
    private void setupLimittedFunctionalityNotification() {
        if (!RuntimePermissionUtils.hasLocationPermission(this)) {
            limitedFunctionalityNotification.setVisibility(View.VISIBLE);
            limitedFunctionalityNotification.setOnClickListener(v ->
                    RuntimePermissionUtils.requestLocationPermissions(this));
        }
    }

    private void updateFilterAdapter(List<HistoryListItem> itemList) {
        ArrayAdapter<HistoryListItem> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, itemList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field itemList rather than the parameter; both are the same list when
                // called from fillList. Position 0 maps to the "All" type.
                mAdapter.setFilter(HistoryGroupActivity.this.itemList.get(position).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void setUpToolbarContentView() {
        Toolbar toolbar = getToolbar();
        // Hides the first TabLayout in the toolbar so the inflated spinner replaces it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childAt = toolbar.getChildAt(i);
            if (childAt instanceof TabLayout) {
                childAt.setVisibility(View.GONE);
                break;
            }
        }
        getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar);
        // The spinner is looked up inside the toolbar, where toolbar_spinner was inflated just
        // above.
        spinner = (Spinner) toolbar.findViewById(R.id.spinner);

        fillList();
    }

    private void fillList() {
        itemList = new ArrayList<>();

        // Every entry passes "0" as its third argument. Apart from "All", each type is the base
        // directory of a Journal file type.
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
    }

    /**
     * Cleared in onPause and when a load finishes. While it is non-null, asyncUpdateHistoryData
     * starts nothing.
     */
    DataBaseTask dataBaseTask;

    private void asyncUpdateHistoryData() {
        // At most one task is created per non-null period. Calls made in between are dropped, not
        // queued.
        if (dataBaseTask == null) {
            // Records the start time that MyObserver compares against QUERY_INTERVAL.
            lastQueriedDB = System.currentTimeMillis();
            Log.e("TESTINGGGG", "asyncUpdateHistoryData:  start loading !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            dataBaseTask = new DataBaseTask();
            dataBaseTask.execute(this);
        } else {
            Log.e("TESTINGGGG", "asyncUpdateHistoryData:  dataBaseTask != null");
        }
    }

    private class DataBaseTask extends AsyncTask<Context, Void, List<DayRecord>> {
        @Override
        protected List<DayRecord> doInBackground(Context... params) {
            // Runs off the main thread and uses the same query and arguments as the first load in
            // onCreate.
            return DbPojoFetcher.getHistory(params[0], null, Account.getInstance(params[0]).getUserId(), 2);
        }

        @Override
        protected void onPostExecute(List<DayRecord> dayRecords) {
            // Replaces the static cache so that later instances created in this process start from
            // the fresh list.
            historyData = dayRecords;
            mAdapter.setHistoryData(historyData);
            dataBaseTask = null;
        }
    }

    private void unregisterObserver() {
        // Called from both onPause and the sync menu item, so it may run while the observer is
        // already unregistered.
        getContentResolver().unregisterContentObserver(observer);
    }

    private class MyObserver extends ContentObserver {
        private MyObserver(Handler handler) {
            super(handler);
        }


        @Override
        public void onChange(boolean selfChange) {
            // Routes the old one-argument callback through the two-argument version so both share
            // the throttle and connection check.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.e("TESTINGGGG", "onChange: " + selfChange + " " + uri);
            // Reload only after the query interval has passed and while no vehicle is connected
            if (System.currentTimeMillis() > lastQueriedDB + QUERY_INTERVAL
                    && ConnectionContext.getConnectionContext().isDisconnected()) {
                // Reached only when QUERY_INTERVAL has passed since the last start and no vehicle
                // is connected. Otherwise the change is only logged and no reload is scheduled for
                // later.
                asyncUpdateHistoryData();
            } else {
                Log.e("TESTINGGGG", "onChange: interval didn't passed ERROR");
            }
        }
    }
}
