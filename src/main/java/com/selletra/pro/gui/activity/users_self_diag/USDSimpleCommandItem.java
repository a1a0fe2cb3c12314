/*
 * Single-command rule: each matching response is checked against the condition, and on success the
 * item's actions run with the response value.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Context;
import android.os.Bundle;

import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.users_self_diag.actions.USDAction;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.storageCommand.StorageCommand;

import java.util.Arrays;
import java.util.List;

public class USDSimpleCommandItem extends USDItem {
    /**
     * Minimum gap in milliseconds between two triggers; responses arriving sooner are ignored
     * entirely.
     */
    private final long minTriggeredTime = 1000;
    private long lastTriggeredTime = 0;

    public USDSimpleCommandItem() {
        super();
    }

    @Override
    public boolean putValue(CmdScheduler cmdSheduler, OBDResponse value) {
        boolean result = false;
        // The time test comes first, so during the 1000 ms gap super.putValue is not called and
        // lastUpdated stays unchanged.
        if (System.currentTimeMillis() > lastTriggeredTime + minTriggeredTime && super.putValue(cmdSheduler, value)) {

            // With no error and no numeric result yet, the stored command for this id processes
            // the response before the condition reads it.
            if (value.getTypeError() < 1 && value.getNumericResult() == null) {
                IDynamicBaseCMD cmdParcer = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById
                        (value.getCmd());
                if (cmdParcer != null) {
                    cmdParcer.getResult(value);
                }

            }

            if (condition.isSuccess(cmdSheduler, value)) {
                result = true;
                // After a trigger the interval shrinks tenfold, so 60000 ms becomes 6000 ms; the
                // first non-matching check restores it.
                frequencyRatio = 0.1;
                lastTriggeredTime = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putDouble("response", value.getNumericDisplayResult());
                // The CmdScheduler is the Context each action runs with.
                doProcessAction(cmdSheduler, bundle);
            } else {
                frequencyRatio = 1.0;
            }
        }
        return result;
    }


    @Override
    public List<ActionsType> getActionTypeList() {
        return Arrays.asList(ActionsType.SOUND, ActionsType.LAYOUT, ActionsType.SAVE);

    }

    private void doProcessAction(Context context, Bundle bundle) {
        for (USDAction a : actionList) {
            a.setBundle(bundle);
            a.run(context);
        }

    }


}
