/*
 * Polls the car for diagnostic trouble codes and reacts when the set of codes changes. The
 * scheduler passes each response to putValue. For a trouble-code response, a non-empty code list
 * is published to the connection context and sent as a broadcast. When the set differs from the
 * last stored one, each code is reported to the application's tag layer, the new set is saved in
 * shared preferences, and the scheduler subscribes to trouble codes. HelperTroubleCodes then
 * reports back through the messenger. When a read finishes, the item can save the codes locally
 * and can clear them, depending on user settings.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.scheduler.HelperTroubleCodes;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class USDTroubleItem extends USDItem {

    private static final String TAG = "USDTroubleItem";
    /**
     * HelperTroubleCodes gets this messenger as a subscriber. Its handler holds this item only
     * through a weak reference, so a queued message does not keep the item alive.
     */
    private Messenger callBackMessenger = new Messenger(new CallBackHandler(this));

    /**
     * Last set of codes seen. The constructor restores it from preferences, so after a restart
     * codes that were already stored are not treated as new.
     */
    private List<String> LastErrors = new ArrayList<String>();
    /**
     * The constructor overwrites both defaults with preference values, and a missing key gives
     * false.
     */
    private boolean autoStore = true;
    private boolean autoClear = true;

    /**
     * Holds the scheduler from the latest accepted response. doFinishReadTroubleCodes reads it
     * later. It starts empty, so get() returns null until a response arrives.
     */
    private WeakReference<CmdScheduler> cmdSchedulerWeakReference = new WeakReference<>(null);
    /**
     * The cmd used for get trouble codes
     */
    private ShowDiagnosticBaseCMD dtc = new ShowDiagnosticBaseCMD(ShowDiagnosticBaseCMD.TROUBLE_CODES_CMD);
    Context context;

    USDTroubleItem(Context context) {
        super();
        command = dtc;
        // Keeps the application context rather than the caller's, so this field never holds on to
        // a screen.
        this.context = context.getApplicationContext();
        // Must come after the context is set, because restoreErrors reads preferences through it.
        LastErrors = restoreErrors();
        autoStore = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoCheckCodes", false);
        autoClear = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoClearCodes", false);
        frequency = 60000;
    }


    @Override
    public boolean putValue(CmdScheduler cs, OBDResponse response) {
        // Handles only responses the base class accepts. Returns true only when a changed code set
        // was processed.
        if (super.putValue(cs, response)) {
            // Remembered so that the auto-clear step, which runs later, can reach the scheduler.
            cmdSchedulerWeakReference = new WeakReference<CmdScheduler>(cs);
            if (isTroubleRequest(response)) {
                List<String> Errors = new ShowDiagnosticBaseCMD(response.getCmd()).getResult(response).getErrorList();


                Log.e(TAG, Errors.toString());
                Log.e(TAG, LastErrors.toString());

                // An empty result publishes nothing, so no broadcast is sent when the car reports
                // no codes.
                if(Errors.size() >0)
                {
                    ConnectionContext.getConnectionContext().setTroubleCodesList(Errors);
                    sendDiagnosticNotification("trouble_codes_type", new ArrayList<String>(Errors));
                }

                // The comparison ignores order. For example, last [P0300, P0101] and new [P0101,
                // P0300] match, so nothing below runs and false is returned.
                if (!isEqualsLists(LastErrors,Errors)) {

                    Log.e(TAG, "no equals: " + Errors.toString() + ":" + LastErrors.toString());
                    // Subscribes first so that the helper's done events reach CallBackHandler.
                    HelperTroubleCodes.getInstance(context).addSubscriber(callBackMessenger);
                    try {
                        // The scheduler is passed as the Context argument. Any exception is
                        // swallowed, so saving and subscribing below still happen.
                        codeReceived(HelperTroubleCodes.getInstance(context).getPojosCodes(), cs);
                    } catch (Exception e) {
                        // ignored
                    }
                    saveErrors(Errors);
                    // Stores a copy, so the comparison baseline is kept apart from the parsed
                    // list.
                    LastErrors = new ArrayList<String>(Errors);
                    cs.subscribeTroubleCodes();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBaseCMD getCommand() {
        return dtc;
    }

    @Override
    public List<ActionsType> getActionTypeList() {
        return Collections.emptyList();
    }

    private boolean isTroubleRequest(OBDResponse response) {
        // Matches on the command id, so only responses to dtc are treated as trouble-code results.
        return dtc.getId().equals(response.getCmd());
    }


    /**
     * A static class has no hidden reference to the outer item, which is reached only through the
     * weak reference.
     */
    private static class CallBackHandler extends Handler {

        WeakReference<USDTroubleItem> weakReference = new WeakReference<>(null);

        CallBackHandler(USDTroubleItem item) {
            weakReference = new WeakReference<USDTroubleItem>(item);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleTroubleCodes(msg);
        }


        void handleTroubleCodes(Message msg) {
            USDTroubleItem item = weakReference.get();
            if (item != null) {
                // Messages that arrive after the item has been collected are dropped. Events EVENT_DONE_03
                // and EVENT_DONE_07 are only logged, and other codes are ignored.
                switch (msg.what) {
                    // done reading trouble codes
                    case CmdScheduler.EVENT_DONE:
                        Log.e(TAG, "EVENT_DONE ");
                        item.doFinishReadTroubleCodes();
                        break;
                    // done clearing trouble codes
                    case CmdScheduler.EVENT_DONE_CLEAR_CODES:
                        Log.e(TAG, "EVENT_DONE_CLEAR_CODES ");
                        HelperTroubleCodes.getInstance(item.context).removeSubscriber(item.callBackMessenger);
                        break;
                    case CmdScheduler.EVENT_DONE_03:
                        Log.e(TAG, "EVENT_DONE_03 ");
                        break;
                    case CmdScheduler.EVENT_DONE_07:
                        Log.e(TAG, "EVENT_DONE_07 ");
                        break;
                }
            }
        }


    }

    /**
     * With auto-clear on, the item stays subscribed so that the clear-done event can unsubscribe
     * it. Without auto-clear it unsubscribes at once. If the scheduler has been collected, nothing
     * is cleared and the subscription stays.
     */
    private void doFinishReadTroubleCodes() {
        if (isAutoStore()) {
            HelperTroubleCodes.saveTroubleCodesLocal(this.context, "autoSaved", "TroubleCodes", System.currentTimeMillis());
        }
        if (isAutoClear()) {
            CmdScheduler cs = cmdSchedulerWeakReference.get();
            if (null != cs) {
                HelperTroubleCodes.getInstance(this.context).clearCodes();
                cs.subscribeTroubleCodes();
            }
        } else {
            HelperTroubleCodes.getInstance(this.context).removeSubscriber(callBackMessenger);
        }

    }


    /**
     * Each code is tagged by the base command that found it: a command starting with "07" gives P,
     * "03" gives E, and anything else gives FF. Each code becomes one troubleCode event.
     */
    private void codeReceived(Map<String, TroubleCodePojo> preTroubleCodes, Context context) {
        for (String string : preTroubleCodes.keySet()) {
            String tipo = (preTroubleCodes.get(string).getBaseCodeCmd().startsWith("07")) ? ("P") : ((preTroubleCodes.get(string).getBaseCodeCmd().startsWith("03")) ? ("E") : ("FF"));
            Bundle bundle = new Bundle();
            bundle.putString("codeID", string);
            bundle.putString("codeType", tipo);
            ((OBDCardoctorApplication) context.getApplicationContext()).addDataToTagManagerLayer("troubleCode", bundle);
        }

    }

    public boolean isAutoStore() {
        return autoStore;
    }

    public boolean isAutoClear() {
        return autoClear;
    }

    List<String> restoreErrors() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string set, so order is not kept. A missing key gives an empty list.
        return new ArrayList<String>(sp.getStringSet("STORED_TROUBLE_CODES", new HashSet<String>()));
    }

    private void saveErrors(List<String> errors) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the set is stored before the in-memory baseline is
        // replaced.
        sp.edit().putStringSet("STORED_TROUBLE_CODES", new HashSet<String>(errors)).commit();
    }

    /**
     * Returns true when both lists have the same size and every entry of list1 is contained in
     * list2. For example, [A, B] and [B, A] give true, and [A] and [A, B] give false on size
     * alone.
     */
    private boolean isEqualsLists(List<String> list1, List<String> list2) {
        boolean areEquals = false;
        if (list1.size() == list2.size()) {
            areEquals = true;
            for (String s : list1) {
                areEquals = list2.contains(s);
                if (!areEquals) {
                    break;
                }
            }
        }
        return areEquals;
    }

    private void sendDiagnosticNotification(String diagnosticVehicleType, ArrayList<String> listToSend) {
        // Receivers of this action get the type tag and a copy of the codes under
        // TROUBLE_CODES_LIST.
        Intent intent = new Intent("com.selletra.pro.data_updated");
        intent.putExtra("diagnostic_vehicle_type", diagnosticVehicleType);
        intent.putStringArrayListExtra("TROUBLE_CODES_LIST", listToSend);
        context.sendBroadcast(intent);
    }

}
