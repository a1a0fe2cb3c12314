/*
 * Shows how many journal entries of each file type fall in a given interval, one
 * StatisticFileInfoView row per type. configure clears the rows at once, then starts a single
 * background load under a fixed tag. Starting a new load first cancels the previous one, so only
 * the latest interval fills the list. On success the ECONOMY and CUST_ECONOMY counts are merged
 * into one ECONOMY entry, the list is sorted, and the rows are rebuilt.
 */
package com.selletra.pro.gui.statistics.vh;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.SearchInterval;
import com.selletra.pro.gui.statistics.models.StatisticFileTypeInfo;
import com.selletra.pro.gui.statistics.utils.StatisticFetchingHelper;
import com.selletra.pro.gui.statistics.views.StatisticFileInfoView;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FilesInfoViewHolder extends RecyclerView.ViewHolder {

    private static final String RX_TYPE_FILES = "files_info";

    /**
     * File types passed to the fetch; CUST_ECONOMY is requested but never shown on its own,
     * because its count is folded into ECONOMY.
     */
    private Journal.FileType[] fileTypes = {
            Journal.FileType.ECONOMY,
            Journal.FileType.CUST_ECONOMY,
            Journal.FileType.FUELING,
            Journal.FileType.MAINTENANCE,
            Journal.FileType.TCODES,
            Journal.FileType.WAY};

    private LinearLayout llInfoContainer;
    private final long mCarId;
    private final String mFragPrefix;

    public FilesInfoViewHolder(View itemView, long mCarId, String mFragPrefix) {
        super(itemView);
        this.mCarId = mCarId;
        this.mFragPrefix = mFragPrefix;
        llInfoContainer = (LinearLayout) itemView.findViewById(R.id.stat_file_info_container);
    }

    public void configure(SearchInterval interval) {
        // Clears the rows right away so the previous interval's counts are not shown while the new
        // load runs.
        llInfoContainer.removeAllViews();
        loadData(interval);
    }

    public void cancelAllLoading() {
        RxUtils.remove(RxUtils.getTagLoading(mFragPrefix, RX_TYPE_FILES));
    }


    private void loadData(SearchInterval interval) {
        // All loads share one tag, so this stops a pending result from an earlier interval.
        cancelAllLoading();
        RxUtils.subscribe(StatisticFetchingHelper.getStatisticFileTypeInfo(getContextFromView(), mCarId, interval, fileTypes),
                new SimpleSubscriber<List<StatisticFileTypeInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<StatisticFileTypeInfo> statisticFileTypeInfos) {
                        super.onNext(statisticFileTypeInfos);
                        prepareForDisplay(statisticFileTypeInfos);
                        // Clears again so the container holds only this result's rows.
                        llInfoContainer.removeAllViews();
                        int color = Color.rgb(75, 75, 75);
                        for (StatisticFileTypeInfo info : statisticFileTypeInfos) {
                            StatisticFileInfoView fileInfoView = new StatisticFileInfoView(getContextFromView());
                            fileInfoView.configure(info, color);
                            llInfoContainer.addView(fileInfoView);
                        }
                    }
                }, RxUtils.getTagLoading(mFragPrefix, RX_TYPE_FILES));
    }

    /**
     * Changes the list in place, so the fetched list must be mutable. Example: ECONOMY 3,
     * CUST_ECONOMY 2, FUELING 1 becomes FUELING 1, ECONOMY 5, in the order given by
     * StatisticFileTypeInfo's natural ordering. If neither economy type is present, ECONOMY is
     * still added with 0.
     */
    private void prepareForDisplay(List<StatisticFileTypeInfo> fileTypeInfos) {
        int ecoSum = sumCountWithDelete(fileTypeInfos,
                Arrays.asList(Journal.FileType.ECONOMY,
                        Journal.FileType.CUST_ECONOMY));
        fileTypeInfos.add(new StatisticFileTypeInfo(Journal.FileType.ECONOMY, ecoSum));
        Collections.sort(fileTypeInfos);
    }

    /**
     * Removing through the iterator allows entries to be dropped during the loop without a
     * ConcurrentModificationException; each match is both counted and removed.
     */
    private int sumCountWithDelete(List<StatisticFileTypeInfo> statisticFileTypeInfos, List<Journal.FileType> fileTypes) {
        int result = 0;
        Iterator<StatisticFileTypeInfo> iterator = statisticFileTypeInfos.iterator();
        while (iterator.hasNext()) {
            StatisticFileTypeInfo temp = iterator.next();
            if (fileTypes.contains(temp.getFileType())) {
                result += temp.getCount();
                iterator.remove();
            }
        }
        return result;
    }

    private Context getContextFromView() {
        return itemView.getContext();
    }
}
