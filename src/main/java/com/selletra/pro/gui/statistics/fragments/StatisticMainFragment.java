/*
 * Filter screen for statistics: a car spinner, a type spinner, a start and end date, and a refresh
 * button. The dates default to the week ending now. Each spinner has an extra "all" entry at the
 * top. A refresh reads the filters, maps the "all" entries to query values, runs
 * DbPojoFetcher.getStatistic on the calling thread, sorts the result and puts a new adapter on the
 * list.
 */
package com.selletra.pro.gui.statistics.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.statistics.adapters.StatisticItemsAdapter;
import com.selletra.pro.gui.statistics.adapters.StatisticsTypeAdapter;
import com.selletra.pro.gui.statistics.models.StatisticItem;
import com.selletra.pro.gui.view.DatePickerCombo;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.car.Car;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatisticMainFragment extends Fragment {

    /**
     * Car id sent to the query when the "all cars" entry is chosen.
     */
    public static final int ALL_CARS = 0;
    /**
     * UNKNOWN is the top "all types" spinner entry; makeStatisticRequest turns it into a null type
     * filter.
     */
    public static final Journal.FileType ALL_TYPES = Journal.FileType.UNKNOWN;

    /**
     * 7 × 86,400,000 = 604,800,000 ms.
     */
    private static final long INTERVAL_WEEK = TimeUnit.DAYS.toMillis(7);

    /**
     * Set in onAttach, which the framework calls before onCreateView, so every setup method below
     * can use it.
     */
    private Context mContext;

    private AppCompatSpinner spCar;
    private AppCompatSpinner spType;

    private DatePickerCombo dateStart;
    private DatePickerCombo dateEnd;

    private ListView lvStat;

    private AppCompatButton btnRefresh;

    private StatisticsTypeAdapter adapterType;

    private CarAdapter adapterCar;

    private StatisticItemsAdapter adapterLV;

    /**
     * The only types the user can pick besides the "all types" entry.
     */
    private List<Journal.FileType> listTypes = Arrays.asList(
            Journal.FileType.MAINTENANCE,
            Journal.FileType.FUELING,
            Journal.FileType.ECONOMY);


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.statistic_main_fragment, container, false);
        // initViews must run first, because setupViews dereferences every view it finds.
        initViews(v);
        setupViews();
        return v;
    }

    private void initViews(View v) {
        spCar = (AppCompatSpinner) v.findViewById(R.id.stat_sp_car);
        spType = (AppCompatSpinner) v.findViewById(R.id.stat_sp_type);
        dateStart = (DatePickerCombo) v.findViewById(R.id.stat_date_start);
        dateEnd = (DatePickerCombo) v.findViewById(R.id.stat_date_end);
        lvStat = (ListView) v.findViewById(R.id.stat_lv);
        btnRefresh = (AppCompatButton) v.findViewById(R.id.stat_btn_refresh);
    }

    private void setupViews() {
        // By default set end date to now and start to week ago
        dateEnd.setDate(System.currentTimeMillis());
        // Stops the user from choosing an end date later than the moment the screen was built.
        dateEnd.setDateMax(System.currentTimeMillis());
        dateStart.setDate(getDateWeekAgo());

        setupSpinnerCar();
        setupSpinnerType();

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeStatisticRequest();
            }
        });

        setupListView();
    }

    /**
     * Until the first refresh the list has no adapter set; the empty view covers that state.
     */
    private void setupListView() {
        TextView textView = new TextView(mContext);
        // The empty view is created here and added beside the list in its parent layout.
        textView.setText("Empty***");
        ((ViewGroup) lvStat.getParent()).addView(textView);

        adapterLV = new StatisticItemsAdapter(mContext);

        lvStat.setEmptyView(textView);
    }

    private long getDateWeekAgo() {
        return System.currentTimeMillis() - INTERVAL_WEEK;
    }

    private void setupSpinnerCar() {
        // MODE_ADD_TOP puts the placeholder Car labelled "all cars" before the fetched cars;
        // makeStatisticRequest treats a car id of -1 as that entry.
        adapterCar = new CarAdapter(mContext, ConvenientArrayAdapter.MODE_ADD_TOP, new Car(), R.string.all_cars);
        // Loads the current account's active cars, including the default one.
        List<Car> cars = DbPojoFetcher.fetchAllCars(mContext, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT, Account.getInstance(mContext).getUserId());
        adapterCar.setData(cars);
        spCar.setAdapter(adapterCar);
    }

    private void setupSpinnerType() {
        adapterType = new StatisticsTypeAdapter(mContext, ConvenientArrayAdapter.MODE_ADD_TOP, ALL_TYPES, R.string.all_types);
        adapterType.setData(listTypes);
        spType.setAdapter(adapterType);
    }

    private void makeStatisticRequest() {
        // Setup interval
        long start = dateStart.getDate();
        // Adds 86,400,000 ms, so the upper bound lies one day past the chosen end date and entries
        // from later on that date are included.
        long end = dateEnd.getDate() + TimeUnit.DAYS.toMillis(1);
        // Support filter options
        final long carId = ((Car) spCar.getSelectedItem()).getId();
        final Journal.FileType fileType = (Journal.FileType) spType.getSelectedItem();

        Toast.makeText(mContext, carId + " " + fileType, Toast.LENGTH_SHORT).show();

        // Get statistic content
        List<StatisticItem> statisticItems =
                DbPojoFetcher.getStatistic(mContext,
                        carId == -1 ? ALL_CARS : carId,
                        fileType == ALL_TYPES ? null : fileType,
                        start,
                        end);

        // Uses StatisticItem's natural ordering.
        Collections.sort(statisticItems);

        // Each refresh builds a new adapter that replaces the one already on the list.
        adapterLV = new StatisticItemsAdapter(mContext, statisticItems);
        lvStat.setAdapter(adapterLV);
    }

}
