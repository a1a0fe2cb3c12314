/*
 * Builds RxJava Observables that load statistics for one car and a date range from the database
 * and wrap the rows in model objects. Each database query runs inside Observable.defer, so it
 * happens when a subscriber arrives, not when the method is called. The paired methods zip two
 * single-result streams into a two-element list whose order matches their arguments. Only the
 * economy-per-day stream sets a scheduler; the others run on whatever thread subscribes, unless
 * the caller chooses one.
 */
package com.selletra.pro.gui.statistics.utils;

import android.content.Context;

import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.statistics.models.SearchInterval;
import com.selletra.pro.gui.statistics.models.StatisticEconomyDayInfo;
import com.selletra.pro.gui.statistics.models.StatisticEconomyIntervalInfo;
import com.selletra.pro.gui.statistics.models.StatisticEconomyTotal;
import com.selletra.pro.gui.statistics.models.StatisticExpenseDayInfo;
import com.selletra.pro.gui.statistics.models.StatisticExpensesIntervalInfo;
import com.selletra.pro.gui.statistics.models.StatisticFileTypeInfo;
import com.selletra.pro.service.Journal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Static methods only; the private constructor blocks instances.
 */
public class StatisticFetchingHelper {

    public static final String TAG = StatisticFetchingHelper.class.getSimpleName();

    private StatisticFetchingHelper() {
    }

    /**
     * Emits the per-day economy rows for the interval's start and end dates, then wraps them with
     * the interval.
     */
    public static Observable<StatisticEconomyIntervalInfo> getEconomyInfo(final SearchInterval searchInterval, final Context context, final long carId) {
        // Defer delays the query until subscription, and subscribeOn(Schedulers.io()) moves it to
        // the io scheduler. The map after it then runs on that same thread.
        return Observable.defer(new Func0<Observable<ArrayList<StatisticEconomyDayInfo>>>() {
                    @Override
                    public Observable<ArrayList<StatisticEconomyDayInfo>> call() {
                        return Observable.just(DbPojoFetcher.getStatisticEconomyPerDay(context, carId, searchInterval.getDateStart(), searchInterval.getDateEnd()));
                    }
                }).subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<StatisticEconomyDayInfo>, StatisticEconomyIntervalInfo>() {
                    @Override
                    public StatisticEconomyIntervalInfo call(ArrayList<StatisticEconomyDayInfo> statisticEconomyDayInfos) {
                        return new StatisticEconomyIntervalInfo(searchInterval, statisticEconomyDayInfos, false);
                    }
                });
    }

    /**
     * Runs the economy query for both intervals and returns them as [current, prev].
     */
    public static Observable<List<StatisticEconomyIntervalInfo>> getStatisticEconomyFull(SearchInterval current, SearchInterval prev, final Context context, final long carId) {
        // Zip waits for one result from each stream; if either fails, the combined stream fails.
        return Observable.zip(
                getEconomyInfo(current, context, carId), getEconomyInfo(prev, context, carId), new Func2<StatisticEconomyIntervalInfo, StatisticEconomyIntervalInfo, List<StatisticEconomyIntervalInfo>>() {
                    @Override
                    public List<StatisticEconomyIntervalInfo> call(StatisticEconomyIntervalInfo statisticEconomyIntervalInfo, StatisticEconomyIntervalInfo statisticEconomyIntervalInfo2) {
                        return Arrays.asList(statisticEconomyIntervalInfo, statisticEconomyIntervalInfo2);
                    }
                });
    }

    /**
     * Loads per-day expense rows of one file type for a car and an interval. No scheduler is set
     * here, so the query runs on the subscribing thread.
     */
    public static Observable<StatisticExpensesIntervalInfo> getStatisticExpensesV2(final SearchInterval interval,
                                                                                   final Journal.FileType fileType, final Context context, final long carId) {

        // The database call sits inside defer, so each subscription runs a fresh query.
        return Observable.defer(new Func0<Observable<List<StatisticExpenseDayInfo>>>() {
                    @Override
                    public Observable<List<StatisticExpenseDayInfo>> call() {
                        return Observable.just(DbPojoFetcher.getStatisticExpensePerDay(context, fileType, carId,
                                interval.getDateStart(), interval.getDateEnd()));
                    }
                })
                .map(new Func1<List<StatisticExpenseDayInfo>, StatisticExpensesIntervalInfo>() {
                    @Override
                    public StatisticExpensesIntervalInfo call(List<StatisticExpenseDayInfo> statisticExpenseDayInfos) {
                        // Wraps the day rows with their interval and calls printAllDays before the
                        // result is returned.
                        StatisticExpensesIntervalInfo intervalInfo = new StatisticExpensesIntervalInfo(interval, statisticExpenseDayInfos);
                        intervalInfo.printAllDays();
                        return intervalInfo;
                    }
                });
    }

    /**
     * Queries two file types over the same interval; the list order is [fileType1, fileType2].
     */
    public static Observable<List<StatisticExpensesIntervalInfo>> getStatisticExpFull(SearchInterval interval, Journal.FileType fileType1, Journal.FileType fileType2,
                                                                                      Context context, long carId) {

        // Arrays.asList gives a fixed-size list of exactly these two results.
        return Observable.zip(
                getStatisticExpensesV2(interval, fileType1, context, carId), getStatisticExpensesV2(interval, fileType2, context, carId),
                new Func2<StatisticExpensesIntervalInfo, StatisticExpensesIntervalInfo, List<StatisticExpensesIntervalInfo>>() {
                    @Override
                    public List<StatisticExpensesIntervalInfo> call(StatisticExpensesIntervalInfo intervalInfo, StatisticExpensesIntervalInfo intervalInfo2) {
                        return Arrays.asList(intervalInfo, intervalInfo2);
                    }
                });
    }

    /**
     * Returns per-type file counts and makes sure every requested type appears in the result.
     */
    public static Observable<List<StatisticFileTypeInfo>> getStatisticFileTypeInfo(final Context context, final long carId,
                                                                                   final SearchInterval interval, final Journal.FileType[] fileTypes) {
        return Observable.defer(new Func0<Observable<List<StatisticFileTypeInfo>>>() {
            @Override
            public Observable<List<StatisticFileTypeInfo>> call() {
                // The fetched list is changed in place afterwards, so it must accept additions.
                return Observable.just(DbPojoFetcher.getCommonFilesCountPerType(context, fileTypes, carId,
                        interval.getDateStart(), interval.getDateEnd()));
            }
        })
                .map(new Func1<List<StatisticFileTypeInfo>, List<StatisticFileTypeInfo>>() {
                    @Override
                    public List<StatisticFileTypeInfo> call(List<StatisticFileTypeInfo> statisticFileTypeInfos) {
                        //add missing items
                        Set<Journal.FileType> set = new LinkedHashSet<>();
                        // Records the types the query already returned, so that they are not added
                        // twice.
                        for (StatisticFileTypeInfo info : statisticFileTypeInfos) {
                            set.add(info.getFileType());
                        }
                        // Each requested type with no row is added as a new
                        // StatisticFileTypeInfo(fileType), after the fetched rows and in the
                        // array's order. Duplicate entries in fileTypes can therefore add the same
                        // missing type twice.
                        for (Journal.FileType fileType : fileTypes) {
                            if (!set.contains(fileType)) {
                                statisticFileTypeInfos.add(new StatisticFileTypeInfo(fileType));
                            }
                        }
                        return statisticFileTypeInfos;
                    }
                });
    }

    /**
     * Emits a single economy total for the car across the interval.
     */
    public static Observable<StatisticEconomyTotal> getStatisticEconomyInterval(final Context context, final long carId,
                                                                                final SearchInterval interval) {
        // Deferred like the others and with no scheduler, so the query runs on the subscribing
        // thread.
        return Observable.defer(new Func0<Observable<StatisticEconomyTotal>>() {
            @Override
            public Observable<StatisticEconomyTotal> call() {
                return Observable.just(DbPojoFetcher.getStatisticEconomyInterval(context, carId, interval.getDateStart(), interval.getDateEnd()));
            }
        });
    }
}
