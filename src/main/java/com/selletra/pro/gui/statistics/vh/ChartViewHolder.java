/*
 * Renders a pager of chart pages for the chosen interval type, with arrow buttons and a label for
 * the selected interval. Each page works out its own interval from its position and starts a
 * background load under a tag built from that position. Destroying a page cancels that load. The
 * holder also tracks the selected position and the pair of intervals it shows, the current one and
 * the one before it. It shifts that pair by one step each time the pager reports a new page, and
 * passes the pair to PageChangedListener. The adapter reports no pages until configure is called,
 * so configure must run before anything is shown.
 */
package com.selletra.pro.gui.statistics.vh;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.SearchInterval;
import com.selletra.pro.gui.statistics.models.StatisticEconomyIntervalInfo;
import com.selletra.pro.gui.statistics.utils.ChartStyling;
import com.selletra.pro.gui.statistics.utils.StatisticFetchingHelper;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;
import com.selletra.pro.gui.statistics.views.StatisticFlexibleView;
import com.selletra.pro.util.RxUtils;

import java.util.List;

import rx.Subscriber;

public class ChartViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = ChartViewHolder.class.getSimpleName();

    /**
     * Fixed number of pages, so valid positions are 0 to 19, and 19 is the default selection.
     */
    private static final int pageCount = 20;
    /**
     * Type part of every loading tag made here; cancelAllLoading removes by the prefix built from
     * the fragment prefix and this type.
     */
    private static final String RX_TYPE_CHART = "chart";

    private final int mIntervalType;
    private final ChartDataReceivedListener mDataListener;
    private final PageChangedListener mIntervalListener;
    private final long mCarId;
    private final String mFragPrefix;

    private ViewPager viewPager;
    private AppCompatImageView ivPrevInterval;
    private AppCompatImageView ivNextInterval;
    private AppCompatTextView tvIntervalInfo;

    /**
     * Interval of the selected page; it only changes together with mPageCurrentPosition, in
     * configure and onChartPageChange.
     */
    private SearchInterval intervalCurrent;
    /**
     * Interval just before intervalCurrent, always derived from intervalCurrent's start date.
     */
    private SearchInterval intervalPrev;

    /**
     * -1 until the first configure, which then reports -1 as the old position.
     */
    private int mPageCurrentPosition = -1;
    private StatisticIntervalHelper intervalHelper;

    public ChartViewHolder(View itemView, int intervalType, long mCarId, String mFragPrefix, ChartDataReceivedListener chartDataReceivedListener, PageChangedListener intervalListener) {
        super(itemView);
        mIntervalType = intervalType;
        mDataListener = chartDataReceivedListener;
        mIntervalListener = intervalListener;
        this.mCarId = mCarId;
        this.mFragPrefix = mFragPrefix;

        viewPager = (ViewPager) itemView.findViewById(R.id.stat_chart_pager);
        ivPrevInterval = (AppCompatImageView) itemView.findViewById(R.id.stat_iv_prev);
        ivNextInterval = (AppCompatImageView) itemView.findViewById(R.id.stat_iv_next);
        tvIntervalInfo = (AppCompatTextView) itemView.findViewById(R.id.stat_time_info);

        // The adapter starts with a count of 0, so the pager stays empty until configure calls
        // resetCount.
        viewPager.setAdapter(new ChartPagerAdapter(itemView.getContext()));
        ivNextInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnNext();
            }
        });
        ivPrevInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnPrev();
            }
        });

        intervalHelper = StatisticIntervalHelper.getInstance();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                onChartPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Example: configure(-1) selects page 19, builds that page's interval, then steps back once
     * from its start date to get intervalPrev.
     */
    public void configure(int pagePosition) {
        Log.d(TAG, "configure: " + pagePosition);
        int oldPosition = mPageCurrentPosition;
        if (pagePosition >= 0) {
            mPageCurrentPosition = pagePosition;
        } else {
            // default position is the last page
            mPageCurrentPosition = pageCount - 1;
        }
        intervalCurrent = intervalHelper.getSearchIntervalChartPager(mIntervalType, pageCount - 1, mPageCurrentPosition);
        intervalPrev = intervalHelper.getPrevOrNextSearchInterval(
                intervalCurrent.getDateStart(), true, mIntervalType);
        ((ChartPagerAdapter) viewPager.getAdapter()).resetCount();
        // Any onPageSelected this fires finds mPageCurrentPosition already equal to the target, so
        // onChartPageChange does not shift the interval pair again.
        viewPager.setCurrentItem(mPageCurrentPosition, true);
        // oldPosition is the value saved before the update, so the listener can tell a first
        // configure (-1) from a reselection.
        mIntervalListener.onPageChanged(intervalCurrent, intervalPrev, oldPosition, mPageCurrentPosition);
        displayCurrentInterval();
        checkPagesNavigation(mPageCurrentPosition);
    }

    /**
     * Cancels the loads of every page at once, whereas destroyItem cancels only one page's tag.
     */
    public void cancelAllLoading() {
        RxUtils.removeAllWithPrefix(RxUtils.getTagLoading(mFragPrefix, RX_TYPE_CHART));
    }

    public int getPageCurrentPosition() {
        return mPageCurrentPosition;
    }

    /**
     * The arrows only ask the pager to move; the interval bookkeeping happens later, when the
     * pager reports the selected page.
     */
    private void doOnNext() {
        Log.d(TAG, "doOnNext: ");
        if (mPageCurrentPosition <= pageCount - 1) {
            viewPager.setCurrentItem(mPageCurrentPosition + 1, true);
        } else {
            Log.d(TAG, "doOnPrev: current page is " + mPageCurrentPosition + " don`t move");
        }
    }

    /**
     * At page 0 the pager is left as it is and the move is only logged.
     */
    private void doOnPrev() {
        Log.d(TAG, "doOnPrev: ");
        if (mPageCurrentPosition > 0) {
            viewPager.setCurrentItem(mPageCurrentPosition - 1, true);
        } else {
            Log.d(TAG, "doOnPrev: current page is " + mPageCurrentPosition + " don`t move");
        }
    }

    /**
     * Shifts the interval pair one step in the direction of the move, whatever the distance moved.
     * Example: from 19 to 18, the old intervalPrev becomes current and a new previous is computed
     * before it; from 18 to 19, the old current becomes previous and the next interval after it
     * becomes current.
     */
    private void onChartPageChange(int position) {
        Log.d(TAG, "onChartPageChange: ");
        Log.d(TAG, "onChartPageChange: intCurr " + intervalCurrent);
        // Arrow visibility uses the new position, while the branches below still compare against
        // the old position.
        checkPagesNavigation(position);
        int oldPosition = mPageCurrentPosition;
        if (position > mPageCurrentPosition) {
            intervalPrev = intervalCurrent;
            intervalCurrent = intervalHelper.getPrevOrNextSearchInterval(
                    intervalPrev.getDateStart(), false, mIntervalType);
        } else if (position < mPageCurrentPosition) {
            intervalCurrent = intervalPrev;
            intervalPrev = intervalHelper.getPrevOrNextSearchInterval(
                    intervalCurrent.getDateStart(), true, mIntervalType);
        }
        displayCurrentInterval();
        // Updated only after the comparison above, which needs the old value.
        mPageCurrentPosition = position;
        Log.d(TAG, "onChartPageChange: intCurr " + intervalCurrent);
        mIntervalListener.onPageChanged(intervalCurrent, intervalPrev, oldPosition, mPageCurrentPosition);
    }

    private void checkPagesNavigation(int position) {
        // INVISIBLE rather than GONE keeps the arrows' space, so the label does not shift at
        // either end of the pager.
        ivNextInterval.setVisibility(position == pageCount - 1 ? View.INVISIBLE : View.VISIBLE);
        ivPrevInterval.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void displayCurrentInterval() {
        String intervalName = "";
        // Only interval types INTERVAL_WEEK and INTERVAL_MONTH get a label. Any other type shows an empty string.
        switch (mIntervalType) {
            case StatisticIntervalHelper.INTERVAL_WEEK:
                intervalName = intervalHelper.getIntervalName(intervalCurrent, mIntervalType);
                break;
            case StatisticIntervalHelper.INTERVAL_MONTH:
                intervalName = intervalHelper.getIntervalName(intervalCurrent, mIntervalType);
                break;
        }
        tvIntervalInfo.setText(intervalName);
    }

    /**
     * Loads one page's chart. Type INTERVAL_WEEK fetches the interval and its neighbour and draws both as
     * current and previous series. Other types draw only the current series. Each load is
     * registered under a tag built from the page position, so destroying that page can cancel it.
     */
    private void startChartDataLoading(SearchInterval intervalCurrent, Context c, boolean isPrev, long carId, int pos, final StatisticFlexibleView chart) {
        // This local shadows the field; with isPrev true, as instantiateItem passes, it is the
        // interval just before the page's own interval.
        SearchInterval intervalPrev = intervalHelper.getPrevOrNextSearchInterval(intervalCurrent.getDateStart(), isPrev, mIntervalType);
        chart.showProgress();
        // For weeks, index 0 of the list is used as the current interval and index 1 as the
        // previous one, both in the chart and in the listener calls.
        if (mIntervalType == StatisticIntervalHelper.INTERVAL_WEEK) {
            RxUtils.subscribe(StatisticFetchingHelper.getStatisticEconomyFull(intervalCurrent, intervalPrev, c, carId),
                    new StatisticChartSubscriber<List<StatisticEconomyIntervalInfo>>() {
                        @Override
                        public void onNext(List<StatisticEconomyIntervalInfo> statisticEconomyIntervalInfos) {
                            super.onNext(statisticEconomyIntervalInfos);
                            chart.setChartCombinedData(statisticEconomyIntervalInfos.get(0).getConsumptionData(),
                                    statisticEconomyIntervalInfos.get(1).getConsumptionData(),
                                    statisticEconomyIntervalInfos.get(0).getDistanceData(),
                                    statisticEconomyIntervalInfos.get(1).getDistanceData(),
                                    R.string.statistic_legend_volume_curr,
                                    R.string.statistic_legend_volume_prev,
                                    R.string.statistic_legend_dist_curr,
                                    R.string.statistic_legend_dist_prev);
                            chart.hideProgress();
                            // The current interval's data is reported with true and the previous
                            // interval's with false.
                            mDataListener.onDataReceived(statisticEconomyIntervalInfos.get(0), true);
                            mDataListener.onDataReceived(statisticEconomyIntervalInfos.get(1), false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            chart.hideProgress();
                        }
                    }, getTagForLoad(RX_TYPE_CHART, pos));
        } else {
            RxUtils.subscribe(StatisticFetchingHelper.getEconomyInfo(intervalCurrent, c, carId),
                    new StatisticChartSubscriber<StatisticEconomyIntervalInfo>() {
                        @Override
                        public void onNext(StatisticEconomyIntervalInfo statisticEconomyIntervalInfo) {
                            super.onNext(statisticEconomyIntervalInfo);
                            chart.setChartCombinedData(statisticEconomyIntervalInfo.getConsumptionData(),
                                    statisticEconomyIntervalInfo.getDistanceData(),
                                    R.string.statistic_legend_volume_curr, R.string.statistic_legend_dist_curr);
                            chart.hideProgress();
                            mDataListener.onDataReceived(statisticEconomyIntervalInfo, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            chart.hideProgress();
                        }
                    }, getTagForLoad(RX_TYPE_CHART, pos));
        }
    }

    /**
     * Base subscriber that only logs. onError just logs; the chart subscribers hide the chart's
     * progress indicator themselves.
     */
    private class StatisticChartSubscriber<T> extends Subscriber<T> {

        @Override
        public void onCompleted() {
            Log.d(TAG, "onCompleted: ");
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "onError: ", e);
        }

        @Override
        public void onNext(T t) {
            Log.d(TAG, "onNext: " + t);
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.d(TAG, "onStart: ");
        }
    }

    private class ChartPagerAdapter extends PagerAdapter {
        private Context mContext;
        /**
         * Stays 0 until resetCount, so the pager creates no pages before configure.
         */
        private int count = 0;

        private ChartPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Log.d(TAG, "!!!!!!!instantiateItem: " + position);
            Log.d(TAG, "instantiateItem: intCurr " + intervalCurrent);
            ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.statistic_chart_view_layout, collection, false);

            final StatisticFlexibleView chart = (StatisticFlexibleView) layout.findViewById(R.id.stat_chart_view);
            chart.setupChart(StatisticFlexibleView.CHART_COMBINED,
                    mIntervalType, ChartStyling.BASE);
            // Each page gets its interval from its own position, not from the holder's
            // intervalCurrent field, so pages the pager builds ahead of time show the right range.
            SearchInterval interval = intervalHelper.getSearchIntervalChartPager(mIntervalType, pageCount - 1, position);
            startChartDataLoading(interval, mContext, true, mCarId, position, chart);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
            // Uses the same position-based tag as the load, so only this page's request is
            // cancelled.
            RxUtils.remove(getTagForLoad(RX_TYPE_CHART, position));
            Log.d(TAG, "!!!!!destroyItem: " + position);
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Exposes all 20 pages and tells the pager to rebuild them.
         */
        public void resetCount() {
            count = pageCount;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "pos " + position;
        }
    }

    /**
     * One tag per fragment prefix, type and page position, which keeps the loads of different
     * pages apart.
     */
    private String getTagForLoad(String type, int position) {
        return RxUtils.getTagLoading(mFragPrefix, type, String.valueOf(position));
    }

    public interface ChartDataReceivedListener {
        /**
         * isCurrent is true for the selected interval's data and false for the one before it.
         */
        void onDataReceived(StatisticEconomyIntervalInfo intervalInfo, boolean isCurrent);
    }

    public interface PageChangedListener {
        /**
         * oldPosition is -1 on the first configure, and equals newPosition when a page is
         * reselected without moving.
         */
        void onPageChanged(SearchInterval currentInterval, SearchInterval previousInterval, int oldPosition, int newPosition);
    }
}
