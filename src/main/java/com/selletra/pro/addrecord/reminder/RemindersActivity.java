/*
 * Shows the signed-in user's reminders in a list and rebuilds that list from the database whenever
 * the screen starts or a broadcast with ReminderFiredReceiver.ACTION arrives. onCreate finds the
 * views, wires the add button to open ReminderRecord, builds the list once and registers the inner
 * receiver. onStart rebuilds the list again and asks NotifyService to start a reminders check.
 * onDestroy unregisters the receiver. The receiver keeps its own registered flag so that
 * registering and unregistering each happen at most once.
 */
package com.selletra.pro.addrecord.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ReminderDisplayPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RemindersActivity extends BaseActivity {

    public static final String TAG = RemindersActivity.class.getSimpleName();
    private static final int CREATE_REQUEST_CODE = 7;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private AppCompatButton addBtn;
    private ArrayList<ReminderDisplayPojo> reminderPojos = new ArrayList<>();
    /**
     * Map from a Long key to a current distance. It is fetched together with the reminders and
     * handed to the adapter, and it is replaced as a whole on every refresh.
     */
    private HashMap<Long, Double> currentDists = new HashMap<>();
    /**
     * One receiver instance for the activity's whole life; its isRegistered flag is what the
     * register and unregister helpers check.
     */
    private ReminderFiredReceiver reminderFiredReceiver = new ReminderFiredReceiver();

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        Log.d(TAG, "onCreate: ");

        initViews();
        setupViews();
        setupRecycler();
        // The receiver is registered here and only unregistered in onDestroy, so refresh
        // broadcasts are handled even while the activity is stopped but not yet destroyed.
        registerReminderFiredReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start makes reminders added in ReminderRecord appear on return. On
        // first launch the list is therefore built twice: once from setupRecycler in onCreate and
        // once here.
        updateRecyclerData();
        NotifyService.startRemindersCheck(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReminderFiredReceiver();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.reminder_list_rv);
        addBtn = findViewById(R.id.reminder_list_create_new);
    }

    private void setupViews() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RemindersActivity.this, ReminderRecord.class);
                startActivity(intent);
            }
        });
    }

    private void setupRecycler() {
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // First population of the list, done as soon as the layout manager is attached.
        updateRecyclerData();
    }

    private void updateRecyclerData() {
        String userId = Account.getInstance(this).getUserId();
        reminderPojos = DbPojoFetcher.getAllDetailReminders(this, userId, DbPojoFetcher.CAR_STATE_ACTIVE);
        // Sorting uses ReminderDisplayPojo's natural ordering, so the display order is defined by
        // its compareTo.
        Collections.sort(reminderPojos);

        currentDists = DBInterface.getCurrentDistForAllCars(this, userId, DbPojoFetcher.CAR_STATE_ACTIVE);
        // A new adapter is built instead of notifying the old one because both reminderPojos and
        // currentDists are replaced by new objects, and the old adapter would still hold the
        // previous ones.
        mAdapter = new ReminderAdapter(reminderPojos, currentDists, this);
        // initViews runs before the first call, so this guard only matters if the layout has no
        // view with that id.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void registerReminderFiredReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver that isn't
        // registered, and the flag keeps register and unregister paired.
        if (!reminderFiredReceiver.isRegistered()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReminderFiredReceiver.ACTION);
            registerReceiver(reminderFiredReceiver, filter);
            reminderFiredReceiver.setRegistered(true);
        }
    }

    private void unregisterReminderFiredReceiver() {
        if (reminderFiredReceiver.isRegistered()) {
            unregisterReceiver(reminderFiredReceiver);
            reminderFiredReceiver.setRegistered(false);
        }
    }

    /**
     * An inner (non-static) class, so onReceive can call the enclosing activity's
     * updateRecyclerData.
     */
    class ReminderFiredReceiver extends BroadcastReceiver {
        public final String TAG = ReminderFiredReceiver.class.getSimpleName();
        public static final String ACTION = "com.selletra.proaddrecord.reminder.FIRED";
        private boolean isRegistered = false;

        public boolean isRegistered() {
            return isRegistered;
        }

        public void setRegistered(boolean registered) {
            isRegistered = registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(context, TAG, "onReceive");
            // The intent filter already limits delivery to ACTION; this check makes the refresh
            // depend on that action explicitly.
            if (intent.getAction().equals(ACTION)) {
                Logger.debug(context, TAG, "onReceive with action " + ACTION);
                // A receiver registered without a handler runs onReceive on the main thread, so
                // the adapter can be replaced here directly.
                updateRecyclerData();
            }
        }
    }
}
