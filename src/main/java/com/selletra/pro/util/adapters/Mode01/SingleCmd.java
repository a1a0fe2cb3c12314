/*
 * Opens the screen for a single command, taken either from a list item or from an id looked up in
 * the current session's storage. Before starting the activity it records the launch as a favorite
 * for the current car and saves the command name in default preferences. A null command or null id
 * starts nothing.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.CommandActivityText;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;

public class SingleCmd implements ItemRunner {

    @Override
    public void startItem(Mode01ListItem item, Activity activity) {
        startItem(item.iDynamicBaseCMD, activity);
    }

    private void startItem(IDynamicBaseCMD item, Activity activity) {
        if (item != null) {
            Bundle extras = new Bundle();

            String command = item.getId();
            String measure = item.getUnit();

            // The extras use the same layout as a combined run: a name, a list holding this one
            // id, and isCombine false.
            extras.putString("strNameCommands", command);
            ArrayList<String> stList = new ArrayList<String>();
            stList.add(command);
            extras.putStringArrayList("strListCommands", stList);
            extras.putBoolean("isCombine", false);

            Intent theIntent;
            // A command with no unit opens CommandActivityText. One with a unit, such as "km/h",
            // opens CommandActivity.
            if (measure == null || measure.length() == 0) {
                theIntent = new Intent(activity, CommandActivityText.class);
            } else {
                theIntent = new Intent(activity, CommandActivity.class);
            }

            if (command != null) {
                long carId = CarUtils.getCurrentCarId();
                // Uses the same type value 1 that the adapter's preference migration uses when it
                // inserts favorites.
                DBInterface.updateFavCommandInfo(activity, command, item.getDesc(), 1, carId, System.currentTimeMillis());
                theIntent.putExtras(extras);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("strNameCommands", command)
                        .putBoolean("isCombine", false)
                        .putBoolean("new_version0", true)
                        .apply();

                activity.startActivity(theIntent);
            }
        }
    }

    @Override
    public void startItem(String item, Activity activity) {
        startItem(StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(item), activity);
    }

    @Override
    public void secondaryAction(Mode01ListItem item, Activity activity) {

    }
}
