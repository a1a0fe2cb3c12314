/*
 * Builds the commands that read one freeze frame and hands them out one by one. updateList reads a
 * PID table from assets, rewrites each entry into a request for this frame number and keeps only
 * PIDs the connected ECU reports as supported; next then walks that list. updateList must run
 * before next or getBaseByID, since listCmd stays null until then. checkHeader matches a response
 * header against the shortened form stored by the constructor.
 */
package com.selletra.pro.scheduler.troublecodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.cmdhandler.CmdHelper;
import com.selletra.pro.util.CmdListItem;
import com.galtania.chartbuilder.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SupportFreezeFrame {

    private static String tag = "SupportFreezeFrame";
    private final Context context;
    private ArrayList<Base> listCmd;
    /**
     * Starts at -1 because next increments before reading, so the first call returns index 0.
     */
    private int iterator = -1;
    private String frame;
    private String header;


    @Override
    public String toString() {
        return "SupportFreezeFrame{" +
                "frame='" + frame + '\'' +
                ", header='" + header + '\'' +
                ", iterator=" + iterator +
                '}';
    }

    public Base getBaseByID(String id) {

        Base base = null;
        for (Base baseCmd : listCmd) {

            if (id.equals(baseCmd.getId())) {
                base = baseCmd;
                break;
            }
        }

        return base;
    }

    public SupportFreezeFrame(String header, String frame, Context context) {
        this.context = context;
        this.frame = frame;
        this.header = getShortHeader(header);
        Log.e("frame create", frame + ":" + iterator);

    }

    public void updateList() {
        listCmd = loadData();
    }

    /**
     * When the protocol number is above 5, headers longer than three characters lose their last
     * two, so "7E8" stays whole while "18DAF110" becomes "18DAF1"; null headers pass through.
     */
    public static String getShortHeader(String header) {
        final int MIN_HEADER_LENGTH = 3;
        if (header != null && header.length() > MIN_HEADER_LENGTH && ConnectionContext.getConnectionContext().getProtocolNumber() > 5) {
            return header.substring(0, header.length() - 2);
        } else {
            return header;
        }
    }

    boolean checkHeader(String header) {// true if the header equals, otherwise false
        return this.header.equals(getShortHeader(header));
    }

    /**
     * Gives -1 before updateList has run, otherwise the count of supported commands, which may be
     * 0.
     */
    public int getNumberFreezElement() {
        return listCmd != null ? listCmd.size() : -1;
    }

    /**
     * Returns null once the list is exhausted or was never loaded; no method here resets the
     * counter, so later calls keep returning null.
     */
    public IBaseCMD next() {

        iterator++;
        IBaseCMD base = null;
        if (listCmd != null) {
            if (iterator <= listCmd.size() - 1) {
                Log.e("frame next", frame + ":" + iterator);
                base = listCmd.get(iterator);
            } else {
                Log.e("frame next", frame + ":" + iterator);
            }
        } else {
            Log.e("frame next", frame + ":" + iterator);
            base = null;
        }

        return base;

    }

    private ArrayList<Base> loadData() {

        ArrayList<Base> list = new ArrayList<>();

        try {
            // This English file is read when the "localize" preference is on; otherwise the file
            // named by a string resource is used.
            String fileName = "pids01.en.txt";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean localizeEnabled = preferences.getBoolean("localize", false);
            if (!localizeEnabled) {
                fileName = context.getString(R.string.pids_file);
            }
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;
            int position = 0;
            while ((str = reader.readLine()) != null) {
                String[] sstr = str.split(";");
                // Each line needs at least eight semicolon fields, and a shorter one throws out of
                // this method because only IOException is caught. The first field's first two
                // characters are replaced by "02" and it gains the frame's last two, so "010C"
                // with frame "00" becomes "020C00".
                CmdListItem cmdListItem = CmdHelper.getCmdListItemFromEntry("02" + sstr[0].substring(2) + frame.substring(frame.length() - 2, frame.length()) + ";" +
                        sstr[1] + ";" +
                        sstr[2] + ";" +
                        sstr[3] + ";" +
                        sstr[4] + ";" +
                        sstr[5] + ";" +
                        sstr[6] + ";" +
                        sstr[7], 0);
                if (cmdListItem != null) {
                    Base base = CmdHelper.getCmdObj(cmdListItem);

                    // position counts only lines that gave an item and indexes the supported-PID
                    // flags for "0200" plus the frame, so the asset order must match those flags.
                    if (base != null && ConnectionContext.getConnectionContext().getPIDsList("0200" + frame)[position]) {
                        list.add(base);
                    }
                    position++;
                }
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            Logger.error(context, tag, "Failed to load cmds", e);
        }

        Logger.debug(context, tag, list.toString());

        return list;
    }

    public ArrayList<Base> getListCmd() {
        return listCmd;
    }

    private void updateSupportCmd(int i) {
        for (Base base : listCmd) {
            base.setId(base.getId().substring(0, 4) + (i < 10 ? "0" + i : i));
        }
    }
}
