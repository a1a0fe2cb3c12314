/*
 * Lists saved command combinations by name and marks each with a connect icon that reflects
 * Journal.isSubscribeForRecording for that name. The static loadCombinNames reads the names from
 * the entries of the combinations directory, and setSelectedCombin stores a chosen name in shared
 * preferences.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelectCmdCombinAdapter extends ArrayAdapter<String> {
    private static String LOG_TAG = "SelectCmdCombinAdapter";
    private final MyActivity activity;
    private SharedPreferences prefs;

    /**
     * Creates the combinations directory if missing (mkdir makes only the last level), then
     * returns the names of its entries except "Command---Activity---Combination". A directory that
     * cannot be listed gives an empty list. An IOException while resolving the path is logged and
     * shown as a toast, and an empty list is returned.
     */
    public static ArrayList<String> loadCombinNames(Context activity)
    {
        ArrayList<String> result = new ArrayList<String>();
        try {
            File f = new File(FileManager.getCmdCombinsDirFullName(activity));
            f.mkdir();
            File[] combinDirs = f.listFiles();
            if(combinDirs != null)
            {
                for(File df : combinDirs)
                {
                    if(!df.getName().equals("Command---Activity---Combination"))
                        result.add(df.getName());
                }
            }
        }catch(IOException e)
        {
            Logger.error(activity, LOG_TAG, "Failed to load combin names", e);
            Toast.makeText(activity, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    public static void setSelectedCombin(SharedPreferences prefs, String combinName)
    {
        // commit writes synchronously, so the name is stored before this returns.
        prefs.edit().putString("selectedcmdcombination", combinName).commit();
    }

    public SelectCmdCombinAdapter(MyActivity activity, ArrayList<String> initItems) {
        super(activity, R.layout.configured_obd_cmds_item, initItems);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflate
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.configured_obd_cmds_item, parent,
                    false);
        }
        // The row's tag is reset to its position on every bind, including for recycled views.
        view.setTag(position);

        TextView text = (TextView) view.findViewById(R.id.item_title);
        text.setText(getItem(position));

        ImageView pIndicator = (ImageView) view.findViewById(R.id.item_pindicator);
        // The icon is set in both branches because a recycled view may still show the other state.
        if(Journal.isSubscribeForRecording(getItem(position), true))
        pIndicator.setImageResource(R.drawable.icon_connect_on);
        else
        pIndicator.setImageResource(R.drawable.icon_connect);


        return view;
    }

}
