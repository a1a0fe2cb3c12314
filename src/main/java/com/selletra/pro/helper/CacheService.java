/*
 * Runs file lookups for a subscription name on a new background HandlerThread per request, passing
 * them to FileWayCache as WAY or ECONOMY files and reporting the result to an observer. getFile
 * and recreateFile share the same handle step and differ only in the recreate flag and whether
 * anyone is told the result. The singleton is created lazily on first use.
 */
package com.selletra.pro.helper;

import android.os.Handler;
import android.os.HandlerThread;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.helper.history.FileWayCache;
import com.selletra.pro.service.Journal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheService implements ICache{

    public static volatile boolean started = false;
    private List<Observer> global = new ArrayList<>();
    private static CacheService cacheService;

    public static CacheService getInstance() {
        if (cacheService == null) {
            cacheService = new CacheService();
        }
        return cacheService;
    }

    @Override
    public void getFile(final Observer observer, String nameSubscribe, Journal.FileType fileType) {

        // Every call starts a new HandlerThread, which quits once the request has been handled.
        final HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();

        Handler mHandler = new Handler(handlerThread.getLooper());

        // handle and the observer callback run on the background thread, not the caller's, so an
        // observer that touches views has to switch threads itself.
        mHandler.post( () -> {
               handle(fileType.getType(), nameSubscribe, observer, false);
               // Quitting after the single posted task ends the thread, so each request's thread
               // lives only as long as its lookup.
               handlerThread.quit();
        });
    }

    /**
     * Same flow as getFile but with the recreate flag set and no observer, so the returned file is
     * discarded.
     */
    public void recreateFile(String nameSubscribe, Journal.FileType fileType) {

        final HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();

        Handler mHandler = new Handler(handlerThread.getLooper());

        mHandler.post( () -> {
            handle(fileType.getType(), nameSubscribe, null, true);
            handlerThread.quit();
        });
    }

    @Override
    public boolean isReadyFile(String nameSubscribe) {
        return false;
    }

    @Override
    public void addObserver(Observer observer) {

    }

    @Override
    public void removeObserverGlobal(Observer e) {

    }

    @Override
    public void removeObserver(String nameSubscribe) {

    }

    @Override
    public void removeAllObservers() {

    }

    @Override
    public void clear() {
    }

    @Override
    public void restore() {
    }

    /**
     * Type code 1 is fetched as WAY and 9 as ECONOMY; any other code leaves file null, and an
     * observer is still called with that null.
     */
    private void handle(int fileType, String nameSubscribe, Observer observer, boolean isRecreator) {
        File file = null;
        switch (fileType) {
            case 1:
                file = FileWayCache.getInstance().getDescFile(
                        nameSubscribe, OBDCardoctorApplication.context.get(), Journal.FileType.WAY, isRecreator
                );
                break;
            case 9:
                file = FileWayCache.getInstance().getDescFile(nameSubscribe, OBDCardoctorApplication.context.get(), Journal.FileType.ECONOMY, isRecreator);
                break;
        }
        if (observer != null) {
            observer.fileIsReady(file);
        }
    }
}
