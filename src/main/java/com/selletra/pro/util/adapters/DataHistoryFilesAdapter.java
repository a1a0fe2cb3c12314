/*
 * Shows stored history entries in a list made of section separators, ad rows and checkable item
 * rows. The constructor keeps a copy of the initial entries and loads a table of known commands
 * from an asset file. getView routes each row by its type string to the ad, separator or item
 * builder, and item rows use the command table to turn the code inside an entry name into a
 * readable title. setFilter rebuilds the visible rows from the saved copy, and checkbox clicks
 * collect entries into a selection that getSelItems reports by name.
 */
package com.selletra.pro.util.adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.cmdhandler.CmdHelper;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.views.UAAdView;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.SupportVirtualCommand;
import com.selletra.pro.util.CmdListItem;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.SharedPreferencesManager;
import com.facebook.FacebookSdk;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public class DataHistoryFilesAdapter extends ArrayAdapter<HistoryListItem> {
    private static String LOG_TAG = "DataHistoryFilesAdapter";

    private final MyActivity activity;
    /**
     * Entries ticked in manager mode; the checkbox listeners in getItemView add and remove them,
     * getSelItems reads them and clearSelectedItems empties them.
     */
    private final List<HistoryListItem> selItems = new ArrayList<>();
    private boolean isManager;
    private final ArrayList<String> items = new ArrayList<>();
    /**
     * Full list captured at construction; setFilter always filters from this copy, so rows dropped
     * by an earlier filter can come back.
     */
    private ArrayList<HistoryListItem> initItems;
    /**
     * Commands parsed from the asset file followed by the virtual commands; getCommandNameByCode
     * searches it by id.
     */
    private ArrayList<IDynamicBaseCMD> allCommands;
    private boolean isSetAllMark = false;
    private boolean isSetAllUnMark = false;
    private String type = "all";

    /**
     * Keeps entries whose type matches, ignoring case, or every entry when the type is "all", and
     * inserts the enclosing separator only before the first kept entry under it. For example, with
     * [S1, a:fuel, b:way, S2, c:way] and filter "way", a is dropped, S1 is added before b and S2
     * before c; with "fuel" the result is [S1, a] and S2 is left out.
     */
    public void setFilter(String type) {
        this.type = type;
        this.clear();
        HistoryListItem curSep = null;
        HistoryListItem actSep = null;
        for (HistoryListItem item: initItems) {
            if (item.isSeparator()) {
                curSep = item;
            }
            if (item.getType().equalsIgnoreCase(type) || type.equalsIgnoreCase("all")) {
                if (actSep != curSep) {
                    actSep = curSep;
                    // The check against item stops a matching separator from being added twice,
                    // once as the pending separator and once as the item itself.
                    if ((actSep != null) && (actSep != item)) {
                        this.add(actSep);
                    }
                }
                this.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public DataHistoryFilesAdapter(MyActivity activity,
                                   ArrayList<HistoryListItem> items,
                                   boolean isManager) {
        super(activity, R.layout.history_files_manager_adapter_item, items);
        // ArrayAdapter keeps and changes the list it is given, so clear() in setFilter empties
        // that list; the clone preserves the full set for later filtering.
        this.initItems = (ArrayList<HistoryListItem>) items.clone();
        this.activity = activity;
        this.isManager = isManager;
        loadAllCommands();
    }

    private void loadAllCommands() {
        BufferedReader reader;
        try {
            // The list is created before the asset is opened, so after a read failure it is still
            // non-null and title lookups fall back to the raw code.
            allCommands = new ArrayList<IDynamicBaseCMD>();
            String filename = "values-en/pids01.txt";
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The fixed English asset is used only when the localize preference is true; otherwise
            // the file named by the pids_file string resource is read.
            if (!pref.getBoolean("localize", false)) {
                filename = getContext().getString(R.string.pids_file);
            }
            String defaultEncoding = "UTF-8";
            // Any file name containing "ja" is read as UTF-16 unless a byte order mark says
            // otherwise.
            if (filename.contains("ja")) {
                defaultEncoding = "UTF-16";
            }
            InputStream input = getContext().getAssets().open(filename);
            // The single-argument BOMInputStream detects only a UTF-8 mark and strips it, so the
            // mark never reaches the text; with no mark the default chosen above applies.
            BOMInputStream bomStream = new BOMInputStream(input);
            ByteOrderMark bom = bomStream.getBOM();
            String charsetName = bom == null ? defaultEncoding : bom.getCharsetName();
            InputStreamReader inputReader = new InputStreamReader(new BufferedInputStream(bomStream), charsetName);
            reader = new BufferedReader(inputReader);
            String entry;
            int position = 0;

            while ((entry = reader.readLine()) != null) {
                CmdListItem item = CmdHelper.getCmdListItemFromEntry(entry, 0);
                // Lines CmdHelper cannot parse, and parsed items with no command object, add
                // nothing.
                if (item != null) {
                    Base cmd = CmdHelper.getCmdObj(item);
                    if (cmd != null) {
                        allCommands.add(cmd);
                    }
                    position++;
                }
            }
            // Every flag is set to true before the array goes to SupportVirtualCommand, whose list
            // is appended after the file's commands.
            boolean[] pids = new boolean[60];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = true;
            }
            SupportVirtualCommand virtualCommand = new SupportVirtualCommand(pids, getContext());
            allCommands.addAll(virtualCommand.getList());
            reader.close();
            input.close();
        } catch (IOException e) {
            activity.showToast(R.string.err_fail_fetch_cmds);
            Logger.error(activity, LOG_TAG, "Failed to load cmds", e);
        }
    }

    private void updateList(String type) {

    }

    /**
     * Dispatches on the entry's type with an exact, case-sensitive match: "ads" gives an ad row,
     * "sp" a separator, anything else an item row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position).getType().compareTo("ads") == 0) {
            return getADView(parent);
        }
        if (getItem(position).getType().compareTo("sp") == 0) {
            return getSeparatorView(position, convertView, parent);
        }
        return getItemView(position, convertView, parent);
    }

    /**
     * When internet is available, the isUkraune flag is set and a non-empty ad source is stored, a
     * UAAdView 90 dp high is built in code; otherwise the ad_simple layout is inflated and its
     * ADView child, set up with the homeScreen keys, is returned as the row.
     */
    private View getADView(ViewGroup parent) {
        boolean isUkraine = SharedPreferencesManager.isUkraune(FacebookSdk.getApplicationContext());
        String src = SharedPreferencesManager.getSrcAds(FacebookSdk.getApplicationContext());
        if (OBDCardoctorApplication.checkInternet(FacebookSdk.getApplicationContext()) && isUkraine && !src.equals("")) {
            UAAdView view = new UAAdView(FacebookSdk.getApplicationContext(), src);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    ResourcesUtils.dpToPx(FacebookSdk.getApplicationContext(), 90)));
            return view;
        } else {
            int adsLayout = R.layout.ad_simple;
            View view = LayoutInflater.from(parent.getContext()).inflate(adsLayout, parent, false);
            ADView adView = view.findViewById(R.id.ad_simple);
            adView.setAdvertising(AdHelper.getInstance().getAdvertisingKeys("homeScreen"));
            return adView;
        }
    }

    /**
     * Builds an item row from a name shaped like "tag#code__stamp": for "tag#CODE__stamp" the view
     * tag becomes "tag", the title is looked up for "CODE", and "stamp" is formatted as the date.
     * A name without "#" or "__" throws on the array indexing.
     */
    private View getItemView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        boolean isNew = false;
        // A fresh row is inflated on every call, so isNew is always true and the economy view
        // below is added once to each new row.
        if (view == null) {
            isNew = true;
            view = inflater.inflate(R.layout.history_files_manager_adapter_item,
                    parent, false);
        }

        HistoryListItem item = getItem(position);
        String[] itemFields = item.getName().split("__");
        view.setTag(itemFields[0].split("#")[0]);
        view.setTag(R.id.aboutdialog_ok, item);
        itemFields[0] = itemFields[0].split("#", 2)[1];
        TextView cmdDescr = (TextView) view.findViewById(R.id.manager_item_title);
        cmdDescr.setText(getCommandNameByCode(itemFields[0]));
        TextView historyDate = (TextView) view.findViewById(R.id.manager_item_context);
        String result = OBDCardoctorApplication.getFormatedDateForList(itemFields[1]);
        // The formatted value may carry economy data after an "@"; only the part before it is
        // shown in brackets as the date.
        if (!result.contains("@"))
            historyDate.setText("[" + result + "]");
        else {
            historyDate.setText("[" + result.split("@")[0] + "]");
            // Entries of the WAY file type get no economy view even when data follows the "@".
            if (!Journal.FileType.WAY.getBaseDir().equalsIgnoreCase(item.getType()))
                try {
                    LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.manager_item_content_box);
                    if (isNew) {
                        double maf = 0.0;
                        double dist = 0.0;
                        double time = 0.0;
                        boolean isElectroCAr = false;
                        // Each line after the "@" is a key=value pair; lines of five characters or
                        // fewer after trimming are skipped, unknown keys are ignored and missing
                        // keys stay at zero or false. For example "Distance=12.5" sets dist to
                        // 12.5.
                        for (String line : result.split("@")[1].split("\n")) {
                            if (line.trim().length() > 5)
                                switch (line.split("=")[0].trim()) {
                                    case "MAF":
                                        maf = Double.parseDouble(line.split("=")[1]);
                                        break;
                                    case "Distance":
                                        dist = Double.parseDouble(line.split("=")[1]);
                                        break;
                                    case "Time":
                                        time = Double.parseDouble(line.split("=")[1]);
                                        break;
                                    case "IsElectroCar":
                                        isElectroCAr = Boolean.parseBoolean(line.split("=")[1]);
                                        break;
                                }
                        }
                        contentLayout.addView(EconomyConverter.getHistoryView(this.getContext(), maf, dist, time, isElectroCAr));
                    }
                } catch (Exception e) {

                }
        }
        final CheckBox cmdCheck = (CheckBox) view.findViewById(R.id.manager_item_check);
        // Outside manager mode the checkbox is hidden; its checked state is still set from
        // selItems just below.
        if (!isManager) {
            cmdCheck.setChecked(false);
            cmdCheck.setVisibility(View.GONE);
        } else {
            cmdCheck.setVisibility(View.VISIBLE);
        }
        cmdCheck.setChecked(this.selItems.contains(item));
        // The row position is stored on the checkbox so the listener can look up the entry that
        // was clicked.
        cmdCheck.setTag(position);
        cmdCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HistoryListItem item = getItem((Integer) v.getTag());
                if (((CheckBox) v).isChecked()) {
                    selItems.add(item);
                } else {
                    selItems.remove(item);
                }
            }
        });

        LinearLayout box = (LinearLayout) view.findViewById(R.id.manager_item_content_box);
        box.setTag(position);

        return view;
    }

    private View getSeparatorView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.history_files_manager_adapter_separator, parent, false);
        TextView sep = (TextView) view.findViewById(R.id.manager_separator_title);
        sep.setText(getItem(position).getName());
        view.setClickable(false);
        return view;
    }

    /**
     * Turns a code into a display title: codes whose header maps to FUELING or MAINTENANCE get
     * localized strings, other codes are matched against command ids in allCommands, and a code
     * with no match is returned unchanged.
     */
    private String getCommandNameByCode(String cmdCode) {
        Journal.FileType type = Journal.FileType.getEnumByHeader(cmdCode);
        if (type != null) {
            switch (type) {
                case FUELING:
                    cmdCode = activity.getResources().getString(R.string.fueling);
                    return cmdCode;
                case MAINTENANCE:
                    cmdCode = activity.getResources().getString(R.string.maintenance);
                    return cmdCode;
            }
        }
        for (IDynamicBaseCMD command : allCommands) {
            if (cmdCode.equals(command.getId())) {
                cmdCode = command.getDesc();
                break;
            }
        }
        return cmdCode;
    }

    /**
     * Returns the names of the selected entries in the order they were ticked.
     */
    public List<String> getSelItems() {
        List<String> result = new ArrayList<String>();
        for (HistoryListItem historyListItem : selItems) {
            result.add(historyListItem.getName());
        }
        return result;
    }

    public void clearSelectedItems() {
        selItems.clear();
    }

    /**
     * Appends the names of the rows now shown to the items field, which this class never clears,
     * and returns that same list.
     */
    public ArrayList<String> getItems() {
        for (int i = 0; i < this.getCount(); i++) {
            items.add(this.getItem(i).getName());
        }
        return items;
    }

    public void setMarkAll() {
        isSetAllMark = true;
    }

    public void setUnMarkAll() {
        isSetAllUnMark = true;
    }
}
