/*
 * Builds the freeze-frame command list for one frame number. It reads a PID definition asset line
 * by line, rewrites each line into a command entry for that frame, and turns the entry into a Base
 * command through CmdHelper. A command is kept if the vehicle's boolean array marks that PID as
 * supported, or if the "pids" preference turns the check off. The same array is indexed by entry
 * position in both loadData and getView, and loadData hands back the gathered commands as a list.
 */
package com.selletra.pro.util.diagnostic;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.cmdhandler.CmdHelper;
import com.selletra.pro.command.cmdhandler.ScheduledCommand;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.util.CmdListItem;
import com.galtania.chartbuilder.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The commands list ArrayAdapter
 */
public class FreezeFrameListAdapter extends ArrayAdapter<Base> {

    private static String LOG_TAG = "FreezeFrameListAdapter";
    private final MyActivity activity;
    private final ScheduledCommand sCmds = null;
    private boolean supportedpids = true;
    private boolean[] pids = null;
    private String numberStr;

	public FreezeFrameListAdapter(MyActivity activity, boolean[] pids, int number) {
        super(activity, android.R.layout.simple_list_item_1);
        // Pads the frame number to two digits, so 3 becomes "03" and 12 stays "12"; a value of 100
        // or more gives three digits.
        if (number < 10)
            numberStr = "0" + number;
        else
            numberStr = String.valueOf(number);

        this.activity = activity;
        this.pids = pids;
		loadData();
    }

	public List<Base> loadData() {
		List<Base> cmds = new ArrayList<>();
		try {
			// The asset name stays "pids01.en.txt" only when the "localize" preference is true;
			// otherwise it comes from a string resource.
			String filename = "pids01.en.txt";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			boolean localize = prefs.getBoolean("localize", false);
			if (!localize) {
				filename = getContext().getString(R.string.pids_file);
			}
			this.supportedpids = prefs.getBoolean("pids", true);

            AssetManager assetManager = getContext().getAssets();

            InputStream inputStream = assetManager.open(filename);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String readline;
			// pos counts only lines that CmdHelper could parse, so pids needs an entry for every
			// such line or the lookup below throws ArrayIndexOutOfBoundsException.
			int pos = 0;
			while ((readline = bufferedReader.readLine()) != null) {
                // Each line needs at least eight ';'-separated fields and a first field of at
                // least two characters; shorter lines throw runtime exceptions that the
                // IOException handler does not catch.
                String[] line = readline.split(";");
                StringBuilder name = new StringBuilder();
                name.append("02");
                // The first two characters of the first field are replaced by "02" and the frame
                // number is appended, so a first field "ABCD" with number 3 becomes "02CD03".
                name.append(line[0].substring(2)).append(numberStr).append(";");
                name.append(line[1]).append(";");
                name.append(line[2]).append(";");
                name.append(line[3]).append(";");
                name.append(line[4]).append(";");
                name.append(line[5]).append(";");
                name.append(line[6]).append(";");
                name.append(line[7]);
                CmdListItem cli;
                cli = CmdHelper.getCmdListItemFromEntry(name.toString(), 0);
                if (cli != null) {
                    Base mBase = CmdHelper.getCmdObj(cli);

                    if (mBase != null && (pids[pos] || !supportedpids)) {
                        cmds.add(mBase);
                    }
                    pos++;
                }
            }

            bufferedReader.close();
			inputStream.close();
		} catch (IOException e) {

			// On a read failure the error is logged and the commands gathered up to that point are
			// returned.
			Logger.error(activity, LOG_TAG, "Failed to load cmds", e);
		}

        return cmds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row view and inflates a new one only when none is passed in.
        View v = convertView;

        if (v == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(R.layout.current_data_list_item, parent, false);

        }

        Base cmd = getItem(position);

        TextView itemTitle = (TextView) v.findViewById(R.id.item_title);

        // A row is drawn white when its PID is supported or when supportedpids is true, and dark
        // gray otherwise.
        if (pids[position] || supportedpids) {
            itemTitle.setTextColor(Color.WHITE);
        } else {
            itemTitle.setTextColor(Color.DKGRAY);
        }

        ImageView dindicator = (ImageView) v.findViewById(R.id.item_dindicator);
        dindicator.setImageResource(R.drawable.icon_info);

        itemTitle.setText(cmd.getDesc());

        return v;
    }

}
