/*
 * Declares a cache that provides files by server URL and file type. Results go to observers
 * through one of three callbacks: the ready file, a thrown exception or an error message.
 */
package com.selletra.pro.helper;

import com.selletra.pro.service.Journal;

import java.io.File;

public interface ICache {
    void restore();
    void getFile(Observer observer,String serverUrl, Journal.FileType fileType);
    void clear();
    void addObserver(Observer observer);
    /**
     * Removes observers by a string key, while removeObserverGlobal takes the observer itself.
     */
    void removeObserver(String uniqKey);
    void removeObserverGlobal(Observer observer);
    void removeAllObservers();
    boolean isReadyFile(String url);
    public interface Observer {
        void fileIsReady(File file);
        void exception(Throwable throwable);
        void error(String error);
    }}
