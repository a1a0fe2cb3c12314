/*
 * Holds one self-diagnosis rule: the command to watch, a condition, the actions to run and how
 * often to check. A scheduler asks isNeedCheck whether the command is due and feeds responses to
 * putValue. In this base class putValue only matches the response to the command and stamps the
 * time. Subclasses add condition evaluation and may change frequencyRatio to check more often.
 * ActionsType names the action kinds, each with its string resource and a directory key.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Context;

import com.selletra.pro.R;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.users_self_diag.actions.USDAction;
import com.selletra.pro.gui.activity.users_self_diag.conditions.USDCondition;
import com.selletra.pro.scheduler.CmdScheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base abstract class USD Item contains command, condition and action
 */
public abstract class USDItem implements Serializable {
    protected IBaseCMD command;
    protected List<USDAction> actionList = new ArrayList<>();
    protected USDCondition condition;
    /**
     * Check interval in milliseconds; it is one minute unless setFrequency is called.
     */
    protected long frequency = 60 * 1000;
    protected long lastUpdated;

    protected String name;
    /**
     * Multiplies the interval: 1.0 keeps it as set, and smaller values make checks more frequent.
     */
    protected double frequencyRatio = 1.0;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * command must be set first. Only a response whose cmd equals the command's id counts, and
     * only then is lastUpdated moved to now.
     */
    public boolean putValue(CmdScheduler cmdSheduler, OBDResponse response) {
        boolean result = false;
        if (command.getId().equals(response.getCmd())) {
            lastUpdated = System.currentTimeMillis();
            result = true;
        }
        return result;
    }

    public abstract List<ActionsType> getActionTypeList();

    /**
     * Due once now passes lastUpdated plus the scaled interval. With 60000 ms and a ratio of 0.1
     * the item is due 6000 ms after its last matching response; while lastUpdated is still 0 it is
     * due at once.
     */
    public boolean isNeedCheck() {
        double nextCheck = frequency * frequencyRatio + lastUpdated;
        return System.currentTimeMillis() > nextCheck;
    }

    public IBaseCMD getCommand() {
        return command;
    }

    public void setCommand(IBaseCMD command) {
        this.command = command;
    }

    public void setFrequency(long freq) {
        this.frequency = freq;
    }

    @Override
    public String toString() {
        return "USDItem{" +
                "command=" + command +
                ", action=" + actionList +
                ", condition=" + condition +
                ", frequency=" + frequency +
                ", lastUpdated=" + lastUpdated +
                '}';
    }

    /**
     * Keeps its own copy, so later changes to the passed list do not affect the item.
     */
    public void setActions(List<USDAction> actions) {
        actionList = new ArrayList<>(actions);
    }

    public void setCondition(USDCondition condition) {
        this.condition = condition;
    }


    public enum ActionsType {
        LAYOUT(R.string.Layout, "layout"),
        SAVE(R.string.Save, "save"),
        SOUND(R.string.Sound, "sound"),

        UNKNOWN(R.string.unknown, "UNKNOWN");

        int strID;
        String dir;

        ActionsType(int strID, String dir) {
            this.strID = strID;
            this.dir = dir;
        }

        public String getDir() {
            return dir;
        }

        public String getString(Context context) {
            return context.getResources().getString(strID);
        }

        /**
         * Matches the trimmed dir against each type's dir. Unknown text gives UNKNOWN, while a
         * null dir throws.
         */
        public static ActionsType getActionTypeByDir(String dir) {
            for (ActionsType type : values()) {
                if (dir.trim().equals(type.getDir())) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
