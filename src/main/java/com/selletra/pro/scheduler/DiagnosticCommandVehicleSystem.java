/*
 * Supplies the scheduler with commands from the user's saved self-diagnosis items and passes each
 * reply back to them. next() scans the cached items and, when at least one reports that it needs a
 * check, sets a command tagged with DIAGNOSTIC_COMMAND_TAG. putValue forwards each reply to every
 * saved item while the scheduler is started. The singleton holds its scheduler only weakly and is
 * rebuilt once that reference clears or after clear(). isNeedCheck lets callers poll, reloading
 * the item list from storage at most every timeUpdate ms.
 */
package com.selletra.pro.scheduler;

import android.util.Log;

import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.users_self_diag.USDItem;
import com.selletra.pro.gui.activity.users_self_diag.USDStorage;

import java.lang.ref.WeakReference;
import java.util.List;

public class DiagnosticCommandVehicleSystem implements ICommandIterator {
    private static final String TAG = "DiagnosticVehicleSystem";

    public static final String DATA_UPDATED_INTENT = "com.selletra.pro.data_updated";

    public static final String DIAGNOSTIC_VEHICLE_TYPE = "diagnostic_vehicle_type";
    public static final String STORED_TROUBLE_CODES = "STORED_TROUBLE_CODES";
    public static final String TROUBLE_CODES = "TROUBLE_CODES";
    public static final String TROUBLE_CODES_LIST = "TROUBLE_CODES_LIST";
    public static final String TROUBLE_CODES_TYPE = "trouble_codes_type";

    private OBDResponse next;
    /**
     * A weak reference, so the singleton does not keep the scheduler reachable. getInstance builds
     * a new instance once it clears.
     */
    private WeakReference<CmdScheduler> cmdSchedulerWeakReference = new WeakReference<>(null);
    private static DiagnosticCommandVehicleSystem instance;

    private List<USDItem> savedItems;

    private long lastUpdatedItems = 0;
    private long timeUpdate = 5000L;

    public static DiagnosticCommandVehicleSystem getInstance(CmdScheduler cmdScheduler) {
        // The scheduler argument is used only when a new instance is built. While the old
        // scheduler is still referenced, the existing instance is returned unchanged.
        if (instance == null || instance.cmdSchedulerWeakReference.get() == null) {
            instance = new DiagnosticCommandVehicleSystem(cmdScheduler);
        }
        return instance;
    }

    private DiagnosticCommandVehicleSystem(CmdScheduler cmdScheduler) {
        cmdSchedulerWeakReference = new WeakReference<>(cmdScheduler);

        // Storage must be initialized with the application context before the saved items can be
        // read.
        if (USDStorage.isShouldInit()) {
            USDStorage.initialize(cmdScheduler.getApplicationContext());
        }

        savedItems = USDStorage.getInstance().getSavedItems();
        lastUpdatedItems = System.currentTimeMillis();
    }

    public boolean isNeedCheck() {
        // Reloads the items only when more than timeUpdate (5000 ms) has passed since the last
        // load. Otherwise it uses the cached list. createNextCmd never reloads.
        if(System.currentTimeMillis() > lastUpdatedItems + timeUpdate) {
            savedItems = USDStorage.getInstance().getSavedItems();
            lastUpdatedItems = System.currentTimeMillis();
        }

        if (savedItems.size() == 0)
            return false;

        boolean isNeedCheck = false;

        for (USDItem item: savedItems) {
            if (item.isNeedCheck()) {
                isNeedCheck = true;
                break;
            }
        }

        return isNeedCheck;
    }


    public static void clear() {
        instance = null;
    }

    @Override
    public void putValue(OBDResponse response) {
        CmdScheduler cmdScheduler = cmdSchedulerWeakReference.get();
        // Replies are dropped unless the scheduler is still reachable and the static isStarted
        // flag is set.
        if (cmdScheduler != null && CmdScheduler.isStarted) {
            handleBaseTrouble(response, cmdScheduler);
        }
    }

    private void handleBaseTrouble(OBDResponse temp, CmdScheduler cmdScheduler) {
        // Each item receives each reply, so any item that does not match must ignore it itself.
        for(USDItem item: savedItems) {
            item.putValue(cmdScheduler, temp);
        }
    }

    private void createNextCmd() {
        if (savedItems.size() == 0)
            return;

        String commandId = null;

        // The loop does not stop early, so the last item that needs a check supplies the command.
        // Every item is also logged.
        for(USDItem item : savedItems) {
            Log.e("usd", item.toString());
            if(item.isNeedCheck()) {
                commandId = item.getCommand().getId();
            }
        }

        // When no item needs a check, next keeps its previous value, which starts out null.
        if(commandId != null) {
            next = new OBDResponse();
            next.TAG_RESPONSE_TO = CmdScheduler.DIAGNOSTIC_COMMAND_TAG;
            next.setCmd(commandId);
        }
    }

    @Override
    public OBDResponse next() {
        createNextCmd();
        return next;
    }
}
