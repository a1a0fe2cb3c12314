/*
 * Wraps one list row backed by one of four sources: a command, a recording subscriber, a
 * combined-command name or a widget. Each constructor sets only its own field. Text, icon and
 * subtext are chosen by testing the fields in a fixed order, command first, then widget, then
 * subscriber, with the plain string as the fallback.
 */
package com.selletra.pro.util.adapters.Mode01;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.WidgetItem;

public class Mode01ListItem {
    public IDynamicBaseCMD iDynamicBaseCMD;
    public Journal.SubscriberForRecording subscriberForRecording;
    public String combyCmdItem;
    public WidgetItem widgetItem;

    public Mode01ListItem(IDynamicBaseCMD iDynamicBaseCMD) {
        this.iDynamicBaseCMD = iDynamicBaseCMD;
    }

    public Mode01ListItem(String combyCmdItem) {
        this.combyCmdItem = combyCmdItem;
    }

    public Mode01ListItem(WidgetItem widgetItem) {
        this.widgetItem = widgetItem;
    }

    public Mode01ListItem(Journal.SubscriberForRecording subscriberForRecording) {
        this.subscriberForRecording = subscriberForRecording;
    }

    /**
     * A subscriber's name is looked up as a command id in the current session's storage, so the
     * command description is shown when one is found and the raw name otherwise. A string-only
     * item returns combyCmdItem, which may be null.
     */
    public String getText() {
        String myText = null;

        if (iDynamicBaseCMD != null) {
            myText = iDynamicBaseCMD.getDesc();
        } else if (widgetItem != null) {
            myText = widgetItem.getName();
        } else if (subscriberForRecording != null) {

            IDynamicBaseCMD mDynamicBaseCMD = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION)
                    .getCmdById(subscriberForRecording.getName());
            myText = mDynamicBaseCMD != null ? mDynamicBaseCMD.getDesc() : subscriberForRecording.getName();
        } else {
            myText = combyCmdItem;
        }

        return myText;
    }

    public int getResource() {
        return getResource(true);
    }

    /**
     * Commands with a null or empty unit get the info icon, the same test SingleCmd uses to pick
     * the text screen. Subscribers get rec_1 when active and rec_2 when not. isActive matters only
     * for subscribers.
     */
    public int getResource(boolean isActive) {
        int resId = R.drawable.icon_graph;
        if (iDynamicBaseCMD != null) {
            if (iDynamicBaseCMD.getUnit() == null || iDynamicBaseCMD.getUnit().length() == 0) {
                resId = R.drawable.icon_info;
            }
        } else if (widgetItem != null) {
            // widgets keep the default graph icon

        } else if (subscriberForRecording != null) {
            resId = isActive ? R.drawable.rec_1 : R.drawable.rec_2;
        }
        return resId;
    }

    /**
     * Only commands (their unit) and widgets (their command) have subtext; every other item gets
     * an empty string.
     */
    public String getSubText() {
        return iDynamicBaseCMD != null ? iDynamicBaseCMD.getUnit()
                : widgetItem != null ? widgetItem.getCommand() : subscriberForRecording != null ? ""
                : "";
    }
}
