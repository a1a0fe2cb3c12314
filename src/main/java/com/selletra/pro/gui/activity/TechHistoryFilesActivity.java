/*
 * Lists the stored history files so a record can be moved to another car. onCreate swaps the
 * toolbar tabs for a filter spinner, makes sure the log directory exists and starts an AsyncTask.
 * That task loads the files into a DataHistoryFilesAdapter off the main thread, and fillList then
 * fills the filter spinner and attaches the list. Tapping a file opens a ListDialog, then a
 * ChooseCarDialogFragment. The chosen car is written into the file header and the database only
 * while no connection is open. The Synchronizer progress callbacks drive a determinate progress
 * dialog.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.dialog.ListDialog;
import com.selletra.pro.gui.fragment.ChooseCarDialogFragment;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.FileHistoryUtils;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.HeaderEditor;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.adapters.DataHistoryFilesAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.syncing.Synchronizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class TechHistoryFilesActivity extends MyActivity implements Synchronizer.ProgressListener, ListDialog.OnItemSelectedListener<HistoryListItem>, ChooseCarDialogFragment.ChooseCarListener<HistoryListItem> {
    private static final String LOG_TAG = "TechHistoryFilesActivity";
    private ListView historyFilesList;
    public static final String TAG_LIST = "tag_list";
    public static final String TAG_HEADER_CHANGER = "header_changer";
    /**
     * Set only in fillList(DataHistoryFilesAdapter), from the background task's result, and null
     * if that task returned null.
     */
    DataHistoryFilesAdapter historyFilesAdapter;
    /**
     * The filter entries. Spinner positions index this list directly, so its order must match the
     * adapter built from it.
     */
    List<HistoryListItem> itemList;
    private Spinner spinner;

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    /**
     * Each spinner selection passes the chosen entry's type to the list adapter as its filter.
     * Position 0, the "All" entry, passes the type "All".
     */
    private void updateFilterAdapter(List<HistoryListItem> items) {
        ArrayAdapter<HistoryListItem> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                historyFilesAdapter.setFilter(itemList.get(position).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // Assumes empty_menu holds at least one item. The first item is shown disabled.
        menu.getItem(0).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * At most one load runs at a time. It is replaced in execLoadHistoryFilesList and cleared in
     * cancelLoadHistoryFilesList.
     */
    private LoadHistoryFilesList loadHistoryFilesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_data_history_files);
        historyFilesList = (ListView) findViewById(R.id.history_data_files_list);
        setUpToolbarContentView();
        fillList();
    }

    private void setUpToolbarContentView() {
        Toolbar toolbar = getToolbar();
        // Hides only the first TabLayout in the shared toolbar, so the spinner inflated below
        // takes its place.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TabLayout) {
                view.setVisibility(View.GONE);
                break;
            }
        }
        getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar);
        spinner = (Spinner) toolbar.findViewById(R.id.spinner);
    }

    private void fillList() {
        try {
            // The directory is created before loading starts. A bad storage state throws
            // IOException, which shows a toast, logs the error and closes the activity.
            File logDir = new File(FileManager.getLogDirNames(this));
            logDir.mkdir();

            execLoadHistoryFilesList();
        } catch (IOException ioe) {
            showToast(R.string.err_bad_sd_state);
            Logger.error(getApplicationContext(), LOG_TAG, "failed to open OBDDataHistoryFilesActivity", ioe);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the background load has attached it, so there is nothing to
        // refresh on the first resume.
        if (historyFilesList.getAdapter() != null) {
            getDataHistoryFilesAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        cancelLoadHistoryFilesList();
        super.onDestroy();
    }

    private void execLoadHistoryFilesList() {
        // Cancelling first means a second call never leaves two tasks writing to the same list.
        cancelLoadHistoryFilesList();
        loadHistoryFilesList = new LoadHistoryFilesList();
        loadHistoryFilesList.execute(this);
    }

    private void cancelLoadHistoryFilesList() {
        if (loadHistoryFilesList != null) {
            loadHistoryFilesList.cancel(true);
            loadHistoryFilesList = null;
        }
    }

    private DataHistoryFilesAdapter getDataHistoryFilesAdapter() {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
        // This unwraps it so the cast to DataHistoryFilesAdapter holds in both cases.
        return historyFilesList.getAdapter() instanceof HeaderViewListAdapter ? (DataHistoryFilesAdapter) ((HeaderViewListAdapter) historyFilesList.getAdapter()).getWrappedAdapter() : (DataHistoryFilesAdapter) historyFilesList.getAdapter();
    }

    class LoadHistoryFilesList extends AsyncTask<Object, Void, DataHistoryFilesAdapter> {
        @Override
        protected void onPreExecute() {
            showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_msg);
            super.onPreExecute();
        }

        @Override
        protected DataHistoryFilesAdapter doInBackground(Object... params) {
            DataHistoryFilesAdapter adapter = null;
            // If the task was cancelled before it started working, it skips the file scan and
            // returns null.
            if (!isCancelled()) {
                MyActivity activity = (MyActivity) params[0];
                ArrayList<HistoryListItem> initItems = FileHistoryUtils.loadFiles(activity, null);
                adapter = new DataHistoryFilesAdapter(activity, initItems, false);
            }
            return adapter;
        }
        @Override
        protected void onPostExecute(DataHistoryFilesAdapter result) {
            // Runs on the main thread only when the task was not cancelled. Any exception from
            // dismissing the progress dialog is ignored, so the list stays filled.
            fillList(result);
            try {
                dismissProgressDialog();
            } catch (Exception ignored){
            }
        }
    }

    private void fillList(DataHistoryFilesAdapter result) {
        this.historyFilesAdapter = result;
        itemList = new ArrayList<>();
        // Each entry pairs a label with a base directory from Journal.FileType, which acts as its
        // filter type. The third argument is "0" for all of them.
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

        // A null result, from a cancelled load, still fills the spinner but attaches no list
        // adapter.
        if (result != null) {
            historyFilesList.setAdapter(result);
            // The item is read through getAdapter(), so the index matches the wrapped list.
            // Separators open no dialog.
            historyFilesList.setOnItemClickListener((adapterView, view, index, l) -> {
                HistoryListItem item = (HistoryListItem) historyFilesList.getAdapter().getItem(index);
                if (!item.isSeparator()) {
                    String[] items = getResources().getStringArray(R.array.tech_record_menu);
                    ListDialog.newInstance(items, getString(R.string.action_edit_record), null, item)
                            .show(getSupportFragmentManager(), TAG_LIST);
                }
                Log.e("TechHistory", String.valueOf(item));
            });
        }
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return getClass().getName();
    }

    /**
     * Synchronizer.ProgressListener callbacks. onBind shows a determinate dialog, onProgress moves
     * it to progress out of max, and onUnbind closes it.
     */
    @Override
    public void onBind() {
        showDeterminedProgressDialog(R.string.dlg_loading_title, R.string.dlg_syncing_files_msg);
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
    public void onItemSelected(int menuItemPosition, String fragmentTag, @Nullable HistoryListItem tag) {
        // The menu position is ignored, so every entry of tech_record_menu leads to choosing a
        // car. The tapped record is passed on as the dialog tag, so it comes back in onCarChosen.
        List<Car> cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(this).getUserId());
        ChooseCarDialogFragment.newInstance(new ArrayList<>(cars), tag, true)
                .show(getSupportFragmentManager(), "choose_car");
    }

    @Override
    public void onCarChosen(Car car, @Nullable HistoryListItem tag) {
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        // While a connection is active, the choice is dropped without any message.
        if (connectionContext.isDisconnected()) {
            RxUtils.subscribe(generateObservable(getApplicationContext(), car, tag), getSubscriber(), TAG_HEADER_CHANGER);
        }
    }

    @NonNull
    private SimpleSubscriber<Pair<Car, HistoryListItem>> getSubscriber() {
        return new SimpleSubscriber<Pair<Car, HistoryListItem>>() {
            @Override
            public void onNext(Pair<Car, HistoryListItem> carHistoryListItemPair) {
                super.onNext(carHistoryListItemPair);
                showToast(String.format("%s %s",
                        getString(R.string.hint_car_replaced),
                        CarUtils.getFullName(carHistoryListItemPair.first, TechHistoryFilesActivity.this)));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showToast(R.string.err_uncaught);
            }
        };
    }

    @NonNull
    private Observable<Pair<Car, HistoryListItem>> generateObservable(Context context, Car car, @Nullable HistoryListItem tag) {
        // defer builds the work only when subscribed, so the file edit and database update run
        // wherever RxUtils.subscribe runs the subscription, not at creation time.
        return Observable.defer(() -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("car make id", car.getBrand().getId());
            map.put("car model id", car.getModel().getId());
            map.put("car model year id", car.getYear().getId());
            map.put("car model configuration id", car.getEngine().getId());
            map.put("carIdLocal", car.getId());
            map.put("carIdServer", car.getRemoteId());
            // These map keys are the header fields rewritten in the record's file. The result
            // tells whether the file was changed.
            boolean modified = HeaderEditor.modifyFile(tag.getPath(), map);
            Log.e("Tech", car + " " + tag + " " + modified);
            Observable<Pair<Car, HistoryListItem>> observable;
            // The database row is updated only after the header edit succeeds. A failed edit
            // leaves the database untouched and reaches the subscriber's onError, which shows
            // R.string.err_uncaught.
            if (modified) {
                DBInterface.updateRecordCommonTableCarId(context, tag.getPath(), car.getId());
                observable = Observable.just(new Pair<>(car, tag));
            } else {
                observable = Observable.error(new RuntimeException("unable to modify headers for " + tag));
            }
            return observable;
        });
    }

}
