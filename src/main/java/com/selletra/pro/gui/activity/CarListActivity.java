/*
 * Lists stored cars in a RecyclerView and shows an empty view when there are none. Tapping a car
 * opens the detail screen for a result, and a RESULT_OK reply, sent after a car is deleted there,
 * reloads the list from the database. The adapter is built with the default car id and the account
 * instance.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.adapters.CarRVAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.List;

public class CarListActivity extends BaseActivity implements CarRVAdapter.OnItemClickListener {

    /**
     * Request code used to match the detail screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 1212;
    private RecyclerView recyclerView;
    private View emptyView;
    private CarRVAdapter adapter;

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_car_list);
        getSupportActionBar().setTitle(R.string.all_cars);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarRVAdapter(this,
                CarUtils.getDefaultCarId(this),
                Account.getInstance(this));
        // Data is loaded before the listener and adapter are attached, so the first layout already
        // has the rows.
        updateData();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads cars and toggles the empty view to match, so an empty result shows the placeholder.
     */
    private void updateData() {
        List<Car> data = getCars();
        adapter.setData(data);
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<Car> getCars() {
        return DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ALL, DbPojoFetcher.EXCLUDE_DEFAULT, null);
    }

    @Override
    public void onItemClick(Car car) {
        startActivityForResult(new Intent(this, CarDetailActivity.class)
                .putExtra(CarDetailActivity.ARG_CAR, car),REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this request reloads; back navigation leaves the list as it
        // was.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            updateData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
