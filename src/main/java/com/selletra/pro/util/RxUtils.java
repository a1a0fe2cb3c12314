/*
 * Keeps running observables under a string tag so a subscriber can reattach to work already in
 * progress. The first subscribe for a tag wraps the source to run on the io scheduler, deliver on
 * the main thread and cache its items, then stores it; later calls with the same tag reuse the
 * stored observable, whose cache replays items already emitted without running the source again.
 * Completion, error, remove or removeAllWithPrefix drop both the tag's observable and its single
 * kept subscription.
 */
package com.selletra.pro.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {
    private static final String TAG = RxUtils.class.getSimpleName();
    private static final Map<String, Observable> executingObservables = new HashMap<>();
    private static final Map<Observable, Subscription> subscriptions = new HashMap<>();

    public static <T> void subscribe(Observable<T> observable,
                                     Subscriber<T> subscriber,
                                     String tag) {
        subscribe(observable,
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                subscriber,
                tag);
    }

    /**
     * True from the first subscribe with a source until the tag is removed on completion, error or
     * an explicit removal.
     */
    public static boolean isWorking(String tag) {
        return executingObservables.get(tag) != null;
    }

    /**
     * With no source this only reattaches to a tag that is already running; otherwise it does
     * nothing.
     */
    public static <T> void subscribe(Subscriber<T> subscriber, String tag) {
        subscribe(null,
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                subscriber,
                tag);
    }

    public static <T> void subscribe(@Nullable Observable<T> observable,
                                     Scheduler subscribeOn,
                                     Scheduler observeOn,
                                     Subscriber<T> subscriber,
                                     String tag) {
        Observable<T> preparedObservable = executingObservables.get(tag);

        // A source passed for a tag that is already running is ignored, and the stored one is
        // used.
        if (preparedObservable == null && observable != null) {
            preparedObservable = prepareObservable(observable, subscribeOn, observeOn, tag);

            executingObservables.put(tag, preparedObservable);
        }
        if (preparedObservable != null) {
            // One subscription is kept per observable, so a second subscriber replaces the first
            // entry, and the earlier subscription is unsubscribed when it is replaced.
            Subscription previous = subscriptions.put(preparedObservable, preparedObservable.subscribe(subscriber));
            if (previous != null && !previous.isUnsubscribed()) {
                previous.unsubscribe();
            }
        }

    }

    @NonNull
    private static <T> Observable<T> prepareObservable(Observable<T> observable,
                                                       Scheduler subscribeOn,
                                                       Scheduler observeOn,
                                                       String tag) {
        // The hooks sit after cache, so they fire for each subscriber that sees the end; after the
        // first, remove finds no tag and does nothing.
        return observable
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .cache()
                .doOnCompleted(() -> remove(tag))
                .doOnError(throwable -> remove(tag));
    }

    /**
     * Returns the removed observable, or null when the tag was not running.
     */
    public static Observable remove(String tag) {
        Log.d(TAG, "remove: " + tag);
        Observable observable = executingObservables.remove(tag);
        if (observable != null) {
            unsubscribe(observable);
        }
        return observable;
    }

    private static void unsubscribe(Observable observable) {
        Subscription subscription = subscriptions.remove(observable);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static void removeAllWithPrefix(String prefix) {
        Log.d(TAG, "removeAllWithPrefix: " + prefix);
        Log.d(TAG, "removeAllWithPrefix: before Obs " + executingObservables.size() + " Subs " + subscriptions.size());
        // The iterator's own remove deletes entries while iterating; prefix "load_" removes both
        // "load_1" and "load_2".
        Iterator<Map.Entry<String, Observable>> iterator = executingObservables.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Observable> entry = iterator.next();
            if (entry.getKey().startsWith(prefix)) {
                unsubscribe(entry.getValue());
                iterator.remove();
            }
        }
        Log.d(TAG, "removeAllWithPrefix: after Obs " + executingObservables.size() + " Subs " + subscriptions.size());
    }

    /**
     * Joins parts with underscores, so ("load", "car", "7") gives "load_car_7", and
     * removeAllWithPrefix("load_") can clear all such tags.
     */
    public static String getTagLoading(String... strings) {
        return TextUtils.join("_", strings);
    }
}
