/*
 * Feeds a RecyclerView whose row kind comes from each StatisticContent type: 0 is the chart, 1 is
 * general info, 2 is file info, and anything else is a plain platform row. The chart holder gets
 * this adapter as both its data listener and its page listener. onDataReceived files interval
 * info, keyed by start date, into a map that is also handed to every GeneralInfoViewHolder.
 * onPageChanged records the current and previous intervals, rebuilds every row after the chart and
 * posts a refresh of those rows. Until the first page change, the info holders are configured with
 * null intervals.
 */
package com.selletra.pro.gui.statistics.adapters;

import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.SearchInterval;
import com.selletra.pro.gui.statistics.models.StatisticContent;
import com.selletra.pro.gui.statistics.models.StatisticEconomyIntervalInfo;
import com.selletra.pro.gui.statistics.vh.ChartViewHolder;
import com.selletra.pro.gui.statistics.vh.FilesInfoViewHolder;
import com.selletra.pro.gui.statistics.vh.GeneralInfoViewHolder;
import com.selletra.pro.gui.statistics.vh.StatisticDefaultVH;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ChartViewHolder.ChartDataReceivedListener, ChartViewHolder.PageChangedListener {
    private static final String TAG = StatisticContentAdapter.class.getSimpleName();

    /**
     * Position 0 is expected to be the chart row, because onPageChanged keeps only the first
     * entry.
     */
    private ArrayList<StatisticContent> data = new ArrayList<>();
    /**
     * Keyed by the info's start date, so a later info with the same start replaces the earlier
     * one.
     */
    private LongSparseArray<StatisticEconomyIntervalInfo> intervalInfo = new LongSparseArray<>();
    private Handler mHandler;
    /**
     * Starts at the saved position given to the constructor, so the chart gets it back on bind;
     * after that it follows pages reported by the chart.
     */
    private int mPageCurrent;
    private final long mCarId;
    private final int mIntervalType;
    private final String mFragmentPrefix;
    /**
     * Both stay null until the first onPageChanged call.
     */
    private SearchInterval intervalCurrent;
    private SearchInterval intervalPrevious;
    private Runnable updateInfoRunnable;

    public StatisticContentAdapter(List<StatisticContent> list, int intervalType,
                                   long carId, int pagePositionSaved, String fragmentPrefix) {
        // Copies the caller's list, so later changes to that list do not alter these rows.
        this.data = new ArrayList<>(list);
        mIntervalType = intervalType;
        mCarId = carId;
        mPageCurrent = pagePositionSaved;
        mFragmentPrefix = fragmentPrefix;
        // A no-argument Handler binds to the constructing thread's Looper, so the adapter must be
        // built on a thread that has one, normally the main thread.
        mHandler = new Handler();
        updateInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // Starts at position 1, so the chart at position 0 is not rebound and keeps its
                // own paging state.
                notifyItemRangeChanged(1, data.size() - 1);
            }
        };
    }

    /**
     * Lets the owner read the last reported page, for example to pass it back later as
     * pagePositionSaved.
     */
    public int getCurrentPagePos() {
        return mPageCurrent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case 0: {
                View v = inflater.inflate(R.layout.layout_stat_frg_chart, parent, false);
                // The adapter itself is passed twice: once as the data-received listener and once
                // as the page-changed listener.
                vh = new ChartViewHolder(v, mIntervalType, mCarId, mFragmentPrefix, this, this);
                break;
            }
            case 1: {
                View v = inflater.inflate(R.layout.layout_stat_general_info, parent, false);
                // Receives the same intervalInfo map that onDataReceived keeps filling after the
                // holder is created.
                vh = new GeneralInfoViewHolder(v, intervalInfo, mCarId, mFragmentPrefix, mIntervalType);
                break;
            }
            case 2: {
                View v = inflater.inflate(R.layout.layout_stat_file_info, parent, false);
                vh = new FilesInfoViewHolder(v, mCarId, mFragmentPrefix);
                break;
            }
            default: {
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                vh = new StatisticDefaultVH(v);
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses the binding by holder class, not by position. StatisticDefaultVH rows get no
        // binding.
        if (holder instanceof ChartViewHolder)
            ((ChartViewHolder) holder).configure(mPageCurrent);
        else if (holder instanceof GeneralInfoViewHolder) {
            ((GeneralInfoViewHolder) holder).configure(intervalCurrent, intervalPrevious);
        } else if (holder instanceof FilesInfoViewHolder) {
            ((FilesInfoViewHolder) holder).configure(intervalCurrent);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onDataReceived(StatisticEconomyIntervalInfo info, boolean isCurrent) {
        Log.d(TAG, "onDataReceived: " + info);
        // Stored whatever isCurrent is, keyed by start date.
        intervalInfo.put(info.getStartDate(), info);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public void onPageChanged(SearchInterval intervalCurr, SearchInterval intervalPrev, int pageOld, int pageNew) {
        // Both intervals are dereferenced here, so callers must pass non-null values for both.
        Log.d(TAG, "onPageChanged: " + new Date(intervalCurr.getDateStart()) + " "
                + new Date(intervalPrev.getDateStart()));
        // A negative pageNew leaves the saved page unchanged, but the intervals below are still
        // replaced.
        if (pageNew >= 0) {
            mPageCurrent = pageNew;
        }
        intervalCurrent = intervalCurr;
        intervalPrevious = intervalPrev;
        // Keeps only the chart row. For example, [chart, general, file] becomes [chart] and then
        // gets its two rows back, so repeated page changes never grow the list.
        if (data.size() > 1) {
            int oldSize = data.size();
            data.subList(1, oldSize).clear();
        }
        final StatisticContent genInfo = new StatisticContent(1, 1);
        // Each row is inserted at its own index, 1 and then 2. This needs data to hold at least
        // the chart row, because an empty list would make the insert at index 1 throw.
        data.add(genInfo.getIndex(), genInfo);
        final StatisticContent fileInfo = new StatisticContent(2, 2);
        data.add(fileInfo.getIndex(), fileInfo);
        // Posting defers the refresh until after this callback returns, rather than notifying
        // while the chart holder is still inside its own listener call.
        mHandler.post(updateInfoRunnable);
    }
}
