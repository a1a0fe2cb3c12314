/*
 * Shows one page of statistics in a RecyclerView and remembers which position the user had chosen
 * on it. getInstance stores the interval type and page id as arguments. onCreateView reads them,
 * builds a tag prefix from the id, and gives the adapter a single empty StatisticContent along
 * with the interval, the restored position and the prefix. The position is saved in
 * onSaveInstanceState and read back in onCreate. onStop passes the same prefix to
 * RxUtils.removeAllWithPrefix.
 */
package com.selletra.pro.gui.statistics.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.adapters.StatisticContentAdapter;
import com.selletra.pro.gui.statistics.models.StatisticContent;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;
import com.selletra.pro.util.RxUtils;

import java.util.Collections;

/**
 * Statistic fragment for each page
 */

public class StatisticFragment extends Fragment {
    /**
     * Argument keys written by getInstance and read back in onCreateView.
     */
    private static final String KEY_FRAGMENT_ID = "fragm_id";
    private static final String KEY_INTERVAL_TYPE = "interval_type";

    /**
     * Key for the adapter's current page position in the saved state bundle.
     */
    private static final String KEY_PAGE_POS = "PAGE_POS";

    private static final String RX_TAG_LOAD_BY_POS = "stat_load_by";

    private static final String TAG = StatisticFragment.class.getSimpleName();

    private RecyclerView rvContent;
    private StatisticContentAdapter adapterRv;

    private int intervalType;

    /**
     * Holds the bare tag until the arguments are read; onStop uses it, so a fragment with no
     * arguments clears under this plain value.
     */
    private String fragmentPrefix = RX_TAG_LOAD_BY_POS;

    /**
     * -1 means no position was restored; it is handed to the adapter as is.
     */
    private int pageCurrentPos = -1;

    /**
     * Puts the values into the fragment arguments rather than fields, so they are still there when
     * the framework recreates the fragment.
     */
    public static StatisticFragment getInstance(int intervalType, String id) {
        StatisticFragment statisticFragment = new StatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INTERVAL_TYPE, intervalType);
        bundle.putString(KEY_FRAGMENT_ID, id);
        statisticFragment.setArguments(bundle);
        return statisticFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            pageCurrentPos = savedInstanceState.getInt(KEY_PAGE_POS, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stat_v2, container, false);
        this.rvContent = (RecyclerView) v.findViewById(R.id.rv_stat_fragment_v2);


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to a weekly interval when the key is missing.
            intervalType = bundle.getInt(KEY_INTERVAL_TYPE, StatisticIntervalHelper.INTERVAL_WEEK);
            String id = bundle.getString(KEY_FRAGMENT_ID, "");
            // For id "7" the prefix becomes "stat_load_by_7"; a missing id gives "stat_load_by_".
            fragmentPrefix = String.format("%s_%s", RX_TAG_LOAD_BY_POS, id);
        }

        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));

        // The list holds exactly one placeholder item, so the adapter shows a single row;
        // pageCurrentPos is set in onCreate, which runs before this.
        adapterRv = new StatisticContentAdapter(Collections.singletonList(new StatisticContent()), intervalType, -1, pageCurrentPos, fragmentPrefix);

        rvContent.setAdapter(adapterRv);


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapterRv is set in onCreateView; before that the restored position is kept as it is.
        outState.putInt(KEY_PAGE_POS, adapterRv != null ? adapterRv.getCurrentPagePos() : pageCurrentPos);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Uses the same prefix that was passed to the adapter, so tags built from it are removed
        // whenever the page stops.
        RxUtils.removeAllWithPrefix(fragmentPrefix);
    }
}
