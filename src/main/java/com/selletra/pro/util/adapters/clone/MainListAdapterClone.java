/*
 * Supplies the rows of a main menu list: each row is a SimpleItem holding a label and an integer
 * code, taken from Journal.FileType or from one of two negative action constants, and is rendered
 * from one layout resource. Every notifyDataSetChanged rebuilds the entries from scratch, so the
 * rows shown follow current state: the connection mode, stored preferences, the app variant and
 * the data files found for the active protocol. getView fills each row's text, stores its code as
 * the view tag, sets a secondary description and enables or disables the row. The advertising row
 * instead opens a store page when clicked.
 */
package com.selletra.pro.util.adapters.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.service.Journal.FileType;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;

import java.io.File;
import java.util.Random;

public class MainListAdapterClone extends ArrayAdapter<SimpleItem>{

    /**
     * Codes for rows that have no FileType; getView checks them to keep those rows enabled
     * whatever isActiveMainList says.
     */
    public static final int ACTION_STATISTIC = -200;
    public static final int ACTION_STORE = -201;
    private Context context;
    @LayoutRes
    private int id;
    /**
     * Caches the key picked by getRandKey; the empty string means none has been chosen yet.
     */
    private String rand = "";

    public MainListAdapterClone(final Context context, @LayoutRes int id, boolean simpleAD) {
        super(context, id);

        this.id = id;
        this.context = context;

        loadData(context);
    }

    private void updateList(final Context context) {
        // With automatic notification off, clear and each add do not call notifyDataSetChanged,
        // which is overridden here and would re-enter this rebuild. ArrayAdapter's own
        // notifyDataSetChanged turns the flag back on afterwards.
        setNotifyOnChange(false);
        clear();
        this.context = context;
        loadData(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the superclass call means observers see the freshly loaded rows.
        updateList(getContext());
        super.notifyDataSetChanged();
    }

    private void loadData(Context context) {
        Protocol protocol = CarUtils.getProtocol();
        String protocolName;
        // A name set on OBDProtocolHelper takes precedence over the protocol type reported by
        // CarUtils.
        if (OBDProtocolHelper.name != null )
            protocolName = OBDProtocolHelper.name;
        else
            protocolName = protocol.getType();

        add(new SimpleItem(context.getString(R.string.home), Journal.FileType.HOME.getType()));

        // The economy row needs a positive stored totalMAF, so the -1 default for a missing value
        // keeps it hidden; connection mode "4" hides it too.
        float maf=PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("totalMAF", -1);

        if (!"4".equals(ConnectionContext.getConnectionContext().getMode()) && maf > 0)
            add(new SimpleItem(context.getString(R.string.economy), Journal.FileType.ECONOMY.getType()));


        if(VariantsHelper.getCurrentVariant().isAds()){
            add(new SimpleItem("ads",Journal.FileType.ADS.getType()));
        }
        // Protocols other than "BT" and "OBD II" get rows only for the data files present in their
        // ECU folder, while those two get a fixed data row plus, outside mode "4", a trouble-code
        // row.
        if(!(protocolName.equals("BT")|| protocolName.equals("OBD II"))) {
            try {
                File dir = FileManager.getFolderEcuByName(context, protocolName);
                File[] list = dir.listFiles();

                // Each file name starts with a numeric FileType code before the first '#', so
                // "3#..." gives FileType.getEnum(3); codes that are not one of the four cases add
                // nothing. Any exception, such as a non-numeric prefix, stops the scan and shows
                // its message in a toast, and the rows added so far remain.
                for (File item : list) {

                    FileType fileType = FileType.getEnum(Integer.parseInt(item.getName().split("#")[0]));
                    if(fileType!=null)
                        switch (fileType) {
                            case WAY:
                                add(new SimpleItem(context.getString(R.string.current_data), FileType.WAY.getType()));
                                break;
                            case GI:
                                //general information
                                add(new SimpleItem(context.getString(R.string.general_information), FileType.GI.getType()));

                                break;

                            case TCODES:
                                //dtcs
                                add(new SimpleItem(context.getString(R.string.diagnostic_trouble_codes), FileType.TCODES.getType()));
                                break;

                            case SWITCHER:
                                add(new SimpleItem(context.getString(R.string.tab_info), FileType.SWITCHER.getType()));
                                break;
                        }
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }else {

            add(new SimpleItem(context.getString(R.string.current_data), FileType.WAY.getType()));

            if (!"4".equals(ConnectionContext.getConnectionContext().getMode()))
                add(new SimpleItem(context.getString(R.string.diagnostic_trouble_codes), FileType.TCODES.getType()));

        }

        // These rows follow the protocol-specific ones for every protocol.
        add(new SimpleItem(context.getString(R.string.obd_records), FileType.HISTORY.getType()));
        add(new SimpleItem(context.getString(R.string.google_search), FileType.GOOGLE_SEARCH.getType()));
        add(new SimpleItem(context.getString(R.string.statistic), ACTION_STATISTIC));
        add(new SimpleItem(context.getString(R.string.pref_name), FileType.SETTINGS.getType()));


        // The console row needs the testingConsole preference and a mode other than "4"; the store
        // row always ends the list.
        if(!"4".equals(ConnectionContext.getConnectionContext().getMode())  && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("testingConsole",false))
        add(new SimpleItem(context.getString(R.string.cmd_console), FileType.CONSOL.getType()));
        add(new SimpleItem(context.getString(R.string.store), ACTION_STORE));


    }

    /**
     * Fills the secondary line from the row code: joined fixed labels for the data, information
     * and trouble-code rows. For the economy row it appends a history view to the text view's
     * parent, so that parent must be a ViewGroup. The key-0 branch runs only when
     * FileType.getEnum(0) yields null.
     */
    private void upadateSecondText(TextView v, int key) {

        if (v != null) {
            FileType fileType;
            fileType = FileType.getEnum(key);
            if (fileType != null&&v!=null) {
                switch (fileType) {
                    case WAY:
                        v.setText(context.getString(R.string.tab_dynamical_combined) + ", " + context.getString(R.string.tab_dynamical_single) + ", " + context.getString(R.string.tab_dynamical_widget));
                        break;
                    case GI:
                        v.setText(context.getString(R.string.VIN) + ", " + context.getString(R.string.OBD_standard) + ", " + context.getString(R.string.protocol));
                        break;
                    case TCODES:
                        v.setText(context.getString(R.string.trouble_codes_error) + ", " + context.getString(R.string.trouble_codes_pending) + ", " + context.getString(R.string.trouble_codes_freeze_frame));

                        break;
                    case CONSOL:
                        v.setText("good luck");
                        break;
                    case ECONOMY:
                        float current=0,distance=0,time=0;

                         // Stored MAF and distance are divided by 3600 before being passed on,
                         // while time is passed as stored; all three default to 0.
                         current = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentMAF", 0)/3600;
                         distance=PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentDistance",0)/3600;
                         time=PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentTime",0);
                        boolean isElectro=PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("isElectro",false);

                        ViewGroup lvp = (ViewGroup) v.getParent();

                        lvp.addView(EconomyConverter.getHistoryView(getContext(),
                                current, distance,time, isElectro));

                        break;

                }
            } else if (key == 0) {
                if (v != null) {

                    v.setText(context.getString(R.string.current_data) + ", " + context.getString(R.string.general_information) + ", " + context.getString(R.string.diagnostic_trouble_codes) + ", " + context.getString(R.string.cmd_console));
                }
            }
        }
    }

    /**
     * Returns the cached key when one exists. Otherwise it draws a random index below AdHelper's
     * count, walks the set to that position, then caches and returns the element found. The count
     * must be positive for Random.nextInt, and an index past the end of the set yields an empty
     * string that is not cached.
     */
    private String getRandKey() {
        String result;
        if (rand.length() > 0) {
            result = rand;
        } else {
            int n = AdHelper.getInstance().getNumAD("");
            Random r;
            r = new Random();

            int rk = r.nextInt(n);
            int s = 0;

            for (String str : AdHelper.getInstance().getSet("")) {

                if (s == rk) {
                    rand = str;
                    return str;
                }
                s++;
            }
            result = "";
        }

        return result;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View tv;
        // Each call inflates a fresh row and ignores convertView, so no state from an earlier row
        // carries over.
        final SimpleItem simpleItem = getItem(position);
        if (simpleItem!=null&&simpleItem.getTag() == FileType.ADS.getType()) {

             tv = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            TextView tt = (TextView) tv.findViewById(R.id.main_text);

            tt.setText(context.getString(R.string.app_name_pro));

            // A click reports the event through SupportSendHTTPMess, pushes an advertising bundle
            // into the application's tag-manager layer and opens the store page. The casts require
            // the adapter's context to be an Activity whose application is an
            // OBDCardoctorApplication.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("advertisingName", context.getString(R.string.app_name_pro));
                    bundle.putString("advertisingType", "click");
                    SupportSendHTTPMess.sendStatistic(context.getString(R.string.app_name_pro), getContext(), ADView.ACTION_CLICK);
                    ((OBDCardoctorApplication) ((Activity) getContext()).getApplication())
                            .addDataToTagManagerLayer("advertising", bundle);
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.selletra.pro")));

                }
            });
        } else {
             tv = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            TextView tt = (TextView) tv.findViewById(R.id.main_text);

            if (simpleItem != null) {

                tt.setText(simpleItem.toString());
                // The row code becomes the plain view tag, which the checks below read back as an
                // Integer.
                tv.setTag(simpleItem.getTag());
                TextView t = (TextView) tv.findViewById(R.id.secondary_text);
                upadateSecondText(t, simpleItem.getTag());

                // Rows are enabled or disabled according to isActiveMainList. The listed
                // navigation and action rows are then always enabled, and the console row is also
                // enabled whenever isActiveConsol is set.
                updateItem(tv, OBDCardoctorApplication.isActiveMainList);
                if (((Integer) tv.getTag()) == FileType.HISTORY.getType() ||
                    ((Integer) tv.getTag()) == FileType.SETTINGS.getType() ||
                    ((Integer) tv.getTag()) == FileType.HOME.getType() ||
                    ((Integer) tv.getTag()) == FileType.GOOGLE_SEARCH.getType() ||
                    ((Integer) tv.getTag()) == ACTION_STATISTIC ||
                    ((Integer) tv.getTag()) == ACTION_STORE) {
                    updateItem(tv, true);
                }

                if (OBDCardoctorApplication.isActiveConsol && ((Integer) tv.getTag()) == FileType.CONSOL.getType()) {
                    updateItem(tv, true);
                }
            }
        }

        return tv;
    }

    /**
     * Stores the state under the R.string.enable tag key, apart from the plain tag that holds the
     * row code. It then enables or disables the main text and, when the layout has one, the
     * secondary text.
     */
    private void updateItem(View v, boolean state) {
        v.setTag(R.string.enable, state);
        v.findViewById(R.id.main_text).setEnabled(state);
        if (v.findViewById(R.id.secondary_text) != null)
            v.findViewById(R.id.secondary_text).setEnabled(state);
    }

}
