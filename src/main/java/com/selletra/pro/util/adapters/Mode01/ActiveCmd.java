/*
 * Starts the command screen for one named command. The name is passed both as intent extras and as
 * default shared preferences.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.selletra.pro.gui.activity.CommandActivity;

import java.util.ArrayList;

public class ActiveCmd implements ItemRunner {
    private final static String LOG_TAG = ActiveCmd.class.getName();

    Activity activity;

    @Override
    public void startItem(Mode01ListItem item, Activity activity) {
    }

    @Override
    public void secondaryAction(Mode01ListItem  item, Activity activity) {

    }

    public static void startItem(String text, boolean b, Activity activity) {

    }

    @Override


    public void startItem(String name, Activity activity) {
        // The command is wrapped in a one-element list so CommandActivity gets the same extras
        // shape that CombinedCmd sends for a combination, with isCombine false marking it as a
        // single command.
        Bundle extras = new Bundle();
        extras.putString("strNameCommands", name);
        ArrayList<String> list = new ArrayList<>();
        list.add(name);
        extras.putStringArrayList("strListCommands", list);
        extras.putBoolean("isCombine", false);
        Intent theIntent = new Intent(activity, CommandActivity.class);
        theIntent.putExtras(extras);

        // The same name and flag are also written to default preferences. apply() updates the
        // in-memory values at once and writes to disk in the background.
        PreferenceManager
                .getDefaultSharedPreferences(activity)
                .edit()
                .putString("strNameCommands", name)
                .putBoolean("isCombine", false)
                .putBoolean("new_version0", true)
                .apply();

        activity.startActivity(theIntent);
    }

}
