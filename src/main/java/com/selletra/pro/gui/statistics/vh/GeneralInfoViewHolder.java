/*
 * Shows a summary header that compares economy info for the current interval with the previous
 * one. For weekly intervals the row can also expand into one line per day. configure stores the
 * interval pair, collapses the details, and starts a single tagged load. That load fetches both
 * intervals and zips them into a pair, taking each side from the shared cache when present.
 * current and previous stay null from the start of a load until its result arrives, and the expand
 * toggle does nothing while they are null.
 */
package com.selletra.pro.gui.statistics.vh;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.SearchInterval;
import com.selletra.pro.gui.statistics.models.StatisticEconomyIntervalInfo;
import com.selletra.pro.gui.statistics.utils.StatisticFetchingHelper;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;
import com.selletra.pro.gui.statistics.views.StatisticGeneralInfoView;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func2;

public class GeneralInfoViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = GeneralInfoViewHolder.class.getSimpleName();

    private static final String RX_TYPE_DETAIL = "detail";

    private StatisticGeneralInfoView header;
    private LinearLayout llDetailContainer;
    private ImageView ivIcon;

    private final long mCarId;
    private final String mFragPrefix;

    private SearchInterval intervalCurrent;
    private SearchInterval intervalPrevious;

    private StatisticEconomyIntervalInfo current;
    private StatisticEconomyIntervalInfo previous;

    /**
     * Shared cache keyed by an interval's start date; it may be null, and then every interval is
     * fetched.
     */
    private LongSparseArray<StatisticEconomyIntervalInfo> intervalInfo;

    private final int mIntervalType;

    public GeneralInfoViewHolder(View itemView, LongSparseArray<StatisticEconomyIntervalInfo> intervalInfo, long mCarId, String mFragPrefix, int intervalType) {
        super(itemView);
        this.intervalInfo = intervalInfo;
        this.mCarId = mCarId;
        this.mFragPrefix = mFragPrefix;
        this.mIntervalType = intervalType;
        this.header = (StatisticGeneralInfoView) itemView.findViewById(R.id.stat_gen_info_head);
        this.llDetailContainer = (LinearLayout) itemView.findViewById(R.id.stat_general_ll_detail);
        this.ivIcon = (ImageView) itemView.findViewById(R.id.stat_general_iv_icon);
        // Only the week type gets the expandable detail; other types hide the icon and the detail
        // container.
        if (mIntervalType == StatisticIntervalHelper.INTERVAL_WEEK) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == null || previous == null) return;
                    // Whether the row is expanded is read from the container's child count, not
                    // stored in a field.
                    if (llDetailContainer.getChildCount() > 0)
                        collapse();
                    else
                        expand();
                }
            });
            // A null listener still makes the container clickable, so taps on the detail rows stop
            // there and do not reach the row's toggle.
            llDetailContainer.setOnClickListener(null);
        } else {
            ivIcon.setVisibility(View.GONE);
            llDetailContainer.setVisibility(View.GONE);
        }
    }

    public void configure(SearchInterval curr, SearchInterval prev) {
        this.intervalCurrent = curr;
        intervalPrevious = prev;
        // Collapsing first keeps the detail rows of the old interval from showing next to the new
        // header.
        collapse();
        loadData();
    }

    public void cancelAllLoading() {
        RxUtils.remove(getLoadTag());
    }

    private void expand() {
        ivIcon.setImageResource(R.drawable.ic_expand_less_white);
        llDetailContainer.removeAllViews();
        Context context = itemView.getContext();
        StatisticIntervalHelper intervalHelper = StatisticIntervalHelper.getInstance();
        // Loops over the current interval's distance entries and reads the same index from all
        // four lists, so the previous interval's lists must be at least as long. Index i is also
        // passed to getDayLongName to label the day.
        for (int i = 0; i < current.getDistanceData().size(); i++) {
            StatisticGeneralInfoView dayView = new StatisticGeneralInfoView(context);
            dayView.configure(
                    intervalHelper.getDayLongName(i),
                    current.getDistanceData().get(i).getY(),
                    previous.getDistanceData().get(i).getY(),
                    current.getConsumptionData().get(i).getY(),
                    previous.getConsumptionData().get(i).getY());
            // Even rows are transparent and odd rows get a translucent grey, which gives
            // alternating stripes.
            if (i % 2 == 0)
                dayView.setBackgroundColor(Color.TRANSPARENT);
            else
                dayView.setBackgroundColor(Color.argb(75, 75, 75, 75));
            llDetailContainer.addView(dayView);
        }
    }

    private void collapse() {
        ivIcon.setImageResource(R.drawable.ic_expand_more_white);
        llDetailContainer.removeAllViews();
    }

    private void loadData() {
        // Cancels any earlier load under the same tag, so a slow result for old intervals cannot
        // overwrite newer data.
        cancelAllLoading();
        RxUtils.subscribe(getGeneralInfoPair(), new SimpleSubscriber<Pair<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                Log.d(TAG, "onCompleted: ");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                Log.e(TAG, "onError: ", e);
            }

            @Override
            public void onNext(Pair<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo> intervalInfoPair) {
                super.onNext(intervalInfoPair);
                Log.d(TAG, "onNext: ");
                current = intervalInfoPair.first;
                previous = intervalInfoPair.second;
                // Only the header is refreshed here; the detail rows are built later, on expand,
                // from these fields.
                header.configure(R.string.general_information, current, previous, true);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "onStart: ");
                // Cleared when the subscription starts, so clicks are ignored until both infos
                // arrive.
                current = null;
                previous = null;
            }
        }, getLoadTag());
    }

    private String getLoadTag() {
        return RxUtils.getTagLoading(mFragPrefix, RX_TYPE_DETAIL);
    }

    private Observable<Pair<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo>> getGeneralInfoPair() {
        Context context = itemView.getContext();
        // zip emits once both sources have emitted, with the current interval's info first and the
        // previous interval's second.
        return Observable.zip(getEconomyInfo(context, intervalCurrent),
                getEconomyInfo(context, intervalPrevious),
                new Func2<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo, Pair<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo>>() {
                    @Override
                    public Pair<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo> call(StatisticEconomyIntervalInfo curr, StatisticEconomyIntervalInfo prev) {
                        return new Pair<>(curr, prev);
                    }
                });
    }

    private Observable<StatisticEconomyIntervalInfo> getEconomyInfo(final Context context, final SearchInterval interval) {
        // defer reads the cache at subscription time rather than when the Observable is built, so
        // entries added in between are still used.
        return Observable.defer(new Func0<Observable<StatisticEconomyIntervalInfo>>() {
            @Override
            public Observable<StatisticEconomyIntervalInfo> call() {
                // cached interval info is used when available
                if (intervalInfo != null && intervalInfo.get(interval.getDateStart()) != null) {
                    return Observable.just(intervalInfo.get(interval.getDateStart()));
                } else {
                    return StatisticFetchingHelper.getEconomyInfo(interval, context, mCarId);
                }
            }
        });
    }
}
