/*
 * Process-wide store of self-diagnosis items. initialize must run before getInstance, which
 * otherwise throws. Initialization loads a USDTroubleItem first, followed by the items FileManager
 * restores. Each later addItem both appends the item in memory and writes it to a new file.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Context;
import android.os.Looper;

import com.selletra.pro.gui.activity.users_self_diag.actions.USDAction;
import com.selletra.pro.util.FileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton for self diag storage.
 */
public class USDStorage {
    public static final String JOURNAL_NAME = "Warning";

    private List<USDItem> savedItems = new ArrayList<>();

    private Looper loop;

    private boolean save;

    private static volatile USDStorage instance;

    private USDStorage(Context context) {
        loop = context.getMainLooper();
        restoreData(context);
    }
    public static boolean isShouldInit(){
        return instance == null;
    }

    private void restoreData(Context context) {
        savedItems.add(new USDTroubleItem(context));
        savedItems.addAll(FileManager.getUSDItems(context));
    }

    /**
     * Each call replaces the instance and reloads from files; isShouldInit lets callers run it
     * only once.
     */
    public static void initialize(Context context) {
        instance = new USDStorage(context);
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<USDItem> getSavedItems() {
        return new ArrayList<>(savedItems);
    }

    public void addAction(Context context, String type, USDAction actions) {

    }

    public Map<String, List<USDAction>> getActions(Context context) {
        return null;
    }

    public void addItem(Context context, USDItem item) {
        savedItems.add(item);
        saveItem(context, item);
    }

    private void saveItem(Context context, USDItem item) {
        // Each item gets its own file, named by the current time in milliseconds.
        FileManager.saveUSDFile(context, item, "" + System.currentTimeMillis());

    }


    public static USDStorage getInstance() {
        if (instance == null) {
            throw new RuntimeException("Before use need initialize");
        }
        return instance;
    }

    public boolean isSave() {
        return save;
    }
}
