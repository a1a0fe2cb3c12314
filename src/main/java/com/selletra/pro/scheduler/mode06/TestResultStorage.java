/*
 * Process-wide store of mode 06 results with subscriber callbacks. init must run before
 * getInstance, which returns null until then. Every public method only posts work to a single
 * HandlerThread, so the result and subscriber lists are touched on that thread alone and in
 * posting order. Subscribers receive resultUpdated on that storage thread, while getValues
 * delivers a snapshot on the caller's looper.
 */
package com.selletra.pro.scheduler.mode06;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.selletra.pro.command.response.OBD06Response;

import java.util.ArrayList;
import java.util.List;

public class TestResultStorage {

    public interface TestResultSubscriber {
        void resultUpdated(OBD06Response value);

        void setAllResults(List<OBD06Response> value);
    }

    private static TestResultStorage testResultStorage;
    private List<OBD06Response> listResponces = new ArrayList<>();
    private List<TestResultSubscriber> subscribers = new ArrayList<>();
    private Handler handler;

    private TestResultStorage(Looper loop) {
        handler = new Handler(loop);
    }

    /**
     * Each call starts a new thread and replaces the instance, dropping the results and
     * subscribers the old one held.
     */
    public static void init() {
        HandlerThread handlerThread = new HandlerThread("TestResultStorage");
        handlerThread.start();
        Looper loop = handlerThread.getLooper();
        testResultStorage = new TestResultStorage(loop);
    }

    public static TestResultStorage getInstance() {
        return testResultStorage;
    }

    /**
     * The subscriber is added only when the posted task runs, so it sees values posted after this
     * call but not earlier ones; getValues covers those.
     */
    public void subscribe(TestResultSubscriber subscriber) {
        handler.post(() -> safeSubscribe(subscriber));
    }

    private void safeSubscribe(TestResultSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unsubscribe(TestResultSubscriber subscriber) {
        handler.post(() -> safeUnsubscribe(subscriber));
    }

    private void safeUnsubscribe(TestResultSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void putValue(OBD06Response value) {
        handler.post(() -> safePutValue(value));
    }

    private void safePutValue(OBD06Response value) {
        listResponces.add(value);
        for (TestResultSubscriber subscriber : subscribers) {
            subscriber.resultUpdated(value);
        }
    }

    public void getValues(Looper looper, TestResultSubscriber subscriber) {
        // A copy of the stored list is handed to the subscriber on the given looper's thread.
        handler.post(() -> {
            List<OBD06Response> copy = new ArrayList<>(listResponces);
            new Handler(looper).post(() -> subscriber.setAllResults(copy));
        });
    }
}
