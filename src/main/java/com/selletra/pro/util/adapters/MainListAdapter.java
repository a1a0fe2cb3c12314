/*
 * Builds the home menu: loadData decides which entries to add, each a SimpleItem whose tag is a
 * Journal.FileType code, and getView turns each entry into a rate-us card, an ad view or a
 * two-line menu row. Which entries appear depends on the app variant, the connection mode, stored
 * preferences, the rate-us flag and the detected protocol. For protocols other than "BT" and "OBD
 * II", it also depends on which files exist in that protocol's ECU folder. notifyDataSetChanged is
 * overridden to rebuild the whole list first, so any call to it refreshes the menu from current
 * state.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.gui.activity.home.RateViewHolder;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.monetization.views.UAAdView;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.facebook.FacebookSdk;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Random;

public class MainListAdapter extends ArrayAdapter<SimpleItem> {
    /**
     * When true, the ads entry is added and drawn as an ad even if the variant has no ads and no
     * home screen ads are counted.
     */
    private boolean simpleAD;

    /**
     * Layout inflated for the ordinary menu rows.
     */
    @LayoutRes
    private int id;
    /**
     * Replaced on each rebuild with the context passed to updateList; used to look up the
     * secondary text strings.
     */
    private Context context;
    /**
     * Cached simple ad view, reused across getView calls so the ad is not inflated for each bind;
     * it is held softly, so it may be cleared under memory pressure and is then inflated again.
     */
    private SoftReference<View> adsView = new SoftReference<> (null);
    private Boolean request = false;
    /**
     * Ad key picked by getRandKey; empty until the first pick, then returned unchanged.
     */
    private String rand = "";
    public MainListAdapter(Context context, @LayoutRes int id, boolean simpleAD) {
        super(context, id);
        this.id = id;
        this.context = context;
        loadData(context);
        this.simpleAD = simpleAD;
    }

    private void updateList(Context c) {
        // Notifications are switched off so that clear and add do not each call the overridden
        // notifyDataSetChanged, which would run updateList again; ArrayAdapter's own
        // notifyDataSetChanged switches them back on afterwards.
        setNotifyOnChange(false);
        clear();
        context = c;
        loadData(c);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds from current state before the views redraw, so a caller such as the rate card's
        // close listener only needs to notify.
        updateList(getContext());
        super.notifyDataSetChanged();
    }

    private void loadData(Context c) {
        String protocolName;
        // A protocol name already set on OBDProtocolHelper takes precedence over the type of the
        // car's stored protocol.
        Protocol protocol = CarUtils.getProtocol();
        if (OBDProtocolHelper.name != null) {
            protocolName = OBDProtocolHelper.name;
        } else {
            protocolName = protocol.getType();
        }
        // The economy entry needs a non-HAYNES variant, a positive stored totalMAF (the default of
        // -1 counts as none) and a connection mode other than "4".
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("totalMAF", -1.0f) > 0 && !"4".equals(ConnectionContext.getConnectionContext().getMode()))
                add(new SimpleItem(c.getString(R.string.economy), Journal.FileType.ECONOMY.getType()));
        }
        // A placeholder entry for ads is added when the variant shows ads or simpleAD is set;
        // getView decides later whether it is drawn as an ad.
        if (VariantsHelper.getCurrentVariant().isAds() | simpleAD)
            add(new SimpleItem("ads", Journal.FileType.ADS.getType()));
        if (LiveContext.getInstance().isShowRateUs())
            add(new SimpleItem("rate", Journal.FileType.RATE.getType()));
        // Protocols "BT" and "OBD II" get a fixed set of entries, all requiring a mode other than
        // "4"; general information is also limited to non-HAYNES variants.
        if (protocolName.equals("BT") || protocolName.equals("OBD II")) {
            if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES)
                if (!"4".equals(ConnectionContext.getConnectionContext().getMode()))
                    add(new SimpleItem(c.getString(R.string.general_information), Journal.FileType.GI.getType()));
            if (!"4".equals(ConnectionContext.getConnectionContext().getMode())) {
                add(new SimpleItem(c.getString(R.string.diagnostic_trouble_codes), Journal.FileType.TCODES.getType()));
                add(new SimpleItem(c.getString(R.string.current_data), Journal.FileType.WAY.getType()));
            }
        } else {
            // For any other protocol, the entries come from the files in its ECU folder: the part
            // of each file name before the first '#' is read as a FileType code, so a file named
            // "3#x" gives code 3. Codes with no enum value, or outside the four handled types, add
            // nothing, and two files of the same type add the entry twice. Any exception, such as
            // a non-numeric name or a folder that cannot be listed, stops the scan and shows its
            // message in a toast; entries added before it stay.
            try {
                File dir = FileManager.getFolderEcuByName(c, protocolName);
                File[] list = dir.listFiles();
                for (File item : list) {
                    Journal.FileType fileType = Journal.FileType.getEnum(Integer.parseInt(item.getName().split("#")[0]));
                    if (fileType != null) {
                        switch (fileType) {
                            case WAY:
                                add(new SimpleItem(c.getString(R.string.current_data), Journal.FileType.WAY.getType()));
                                break;
                            case GI:
                                add(new SimpleItem(c.getString(R.string.general_information), Journal.FileType.GI.getType()));
                                break;
                            case TCODES:
                                add(new SimpleItem(c.getString(R.string.diagnostic_trouble_codes), Journal.FileType.TCODES.getType()));
                                break;
                            case SWITCHER:
                                add(new SimpleItem(c.getString(R.string.tab_info), Journal.FileType.SWITCHER.getType()));
                                break;
                            default:
                                break;
                        }

                    }
                }

            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Search and records are added for every protocol and variant, after the protocol-specific
        // entries.
        add(new SimpleItem(c.getString(R.string.google_search), Journal.FileType.GOOGLE_SEARCH.getType()));
        add(new SimpleItem(c.getString(R.string.obd_records), Journal.FileType.HISTORY.getType()));
        // Settings needs a non-HAYNES variant; the console entry also needs a mode other than "4"
        // and the testingConsole preference set to true.
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            add(new SimpleItem(c.getString(R.string.pref_name), Journal.FileType.SETTINGS.getType()));
            if (!"4".equals(ConnectionContext.getConnectionContext().getMode())) {
                boolean consol = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("testingConsole", false);
                if (consol)
                    add(new SimpleItem(c.getString(R.string.cmd_console), Journal.FileType.CONSOL.getType()));
            }
        }
    }

        /**
         * Fills a row's second line from its FileType tag with a comma-joined list of what that
         * screen offers. ECONOMY instead hides the text and adds an economy summary view, built
         * from stored values, to the text's parent, so that parent must be a ViewGroup. Types
         * without a case, such as RATE and ADS, keep the inflated text.
         */
        private void upadateSecondText (TextView v, int tag){
            if (v != null) {
                Journal.FileType fileType = Journal.FileType.getEnum(tag);
                if (fileType != null & v != null) {
                    switch (fileType) {
                        case WAY:
                            v.setText(context.getString(R.string.tab_dynamical_combined) + ", " +
                                    context.getString(R.string.tab_dynamical_single) + ", " +
                                    context.getString(R.string.tab_dynamical_widget));
                            break;
                        case GI:
                            v.setText(context.getString(R.string.VIN) + ", " +
                                    context.getString(R.string.OBD_standard) + ", " +
                                    context.getString(R.string.protocol));
                            break;
                        case TCODES:
                            v.setText(context.getString(R.string.trouble_codes_error) + ", " +
                                    context.getString(R.string.trouble_codes_pending) + ", " +
                                    context.getString(R.string.trouble_codes_freeze_frame));
                            break;
                        case GOOGLE_SEARCH:
                            v.setText(context.getString(R.string.garage) + ", " +
                                    context.getString(R.string.filling_station) + ", " +
                                    context.getString(R.string.parking) + ", " +
                                    context.getString(R.string.carwash));
                            break;
                        case CONSOL:
                            v.setText("good luck");
                            break;
                        case HISTORY:
                            v.setText(context.getString(R.string.economy) + ", " +
                                    context.getString(R.string.records_j) + ", " +
                                    context.getString(R.string.fueling));
                            break;
                        case SETTINGS:
                            v.setText(context.getString(R.string.adapter) + ", " +
                                    context.getString(R.string.protocol) + ", " +
                                    context.getString(R.string.language) + ", " +
                                    context.getString(R.string.units));
                            break;
                        case ECONOMY:
                            // MAF and distance are both divided by 3600, so a stored 7200 becomes
                            // 2; time is passed on as stored.
                            float CURRENT_MAF = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentMAF", 0f) / 3600;
                            float CURRENT_DISTANCE = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentDistance", 0f) / 3600;
                            float CURRENT_TIME = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getFloat("currentTime", 0f);
                            boolean isElectroCar = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("isElectro", false);
                            ViewGroup ll = (ViewGroup) v.getParent();
                            ll.addView(EconomyConverter.getHistoryView(getContext(), CURRENT_MAF, CURRENT_DISTANCE, CURRENT_TIME, isElectroCar));
                            v.setVisibility(View.GONE);
                            break;
                    }
                } else if (tag == 0) {
                    if (v != null)
                        v.setText(context.getString(R.string.current_data) + ", " +
                                context.getString(R.string.general_information) + ", " +
                                context.getString(R.string.diagnostic_trouble_codes) + ", " +
                                context.getString(R.string.cmd_console));
                }
            }
        }

    /**
     * Picks a key at random from AdHelper's set for the empty group name and caches it in rand, so
     * later calls return the same key without drawing again. It walks the set's iterator up to the
     * drawn index and returns an empty string if the set holds fewer keys than getNumAD reported.
     */
    private String getRandKey() {
        if(rand.length() <=0) {
            int size = AdHelper.getInstance().getNumAD("");
            int item = (new Random()).nextInt(size);
            int i = 0;
            Iterator<String> iterator = AdHelper.getInstance().getSet("").iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (i == item) {
                    rand = key;
                    return key;
                }
                i++;
            }
            return "";
        } else return rand;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SimpleItem simpleItem = getItem(position);
        View v;
        // Rate entries use a RateViewHolder, and a recycled view is reused only if its tag is one,
        // because other kinds of row share this list.
        if (simpleItem != null && simpleItem.getTag() == Journal.FileType.RATE.getType()){
            RateViewHolder rateViewHolder;
            if(convertView != null && convertView.getTag() instanceof RateViewHolder){
                rateViewHolder = (RateViewHolder) convertView.getTag();
            } else {
                rateViewHolder = RateViewHolder.generateOldItem(parent, BundleViewHelper.BundleViewEnum.RATE_US.getId(), R.string.rate_app);
                rateViewHolder.itemView.setTag(rateViewHolder);
            }
            // Closing the card calls notifyDataSetChanged, which rebuilds the list; the rate entry
            // then remains only while LiveContext still says to show it.
            rateViewHolder.setCloseEventListener(this::notifyDataSetChanged);
            v = rateViewHolder.itemView;
        }
        else if (simpleItem != null && simpleItem.getTag() == Journal.FileType.ADS.getType() && (simpleAD || (AdHelper.getInstance().getNumAD("homeScreen") > 0)) ) {
            boolean isUkraine = SharedPreferencesManager.isUkraune(FacebookSdk.getApplicationContext());
            SharedPreferencesManager.setTest(FacebookSdk.getApplicationContext(), "");
            String src = SharedPreferencesManager.getSrcAds(FacebookSdk.getApplicationContext());
            // A UAAdView 90 dp high is used only with internet access, isUkraune returning true
            // and a non-empty ad source; a new one is created on each call.
            if(OBDCardoctorApplication.checkInternet(context) && isUkraine && !src.equals("")){
                v = new UAAdView(FacebookSdk.getApplicationContext(), src);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourcesUtils.dpToPx(FacebookSdk.getApplicationContext(), 90)));
            }else {
                // Otherwise the softly cached simple ad view is reused, and it is inflated with
                // the homeScreen advertising keys only when the cache is empty.
                v = adsView.get();
                if(v == null) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_simple, parent, false);
                    v.setTag(simpleItem.getTag());
                    ((ADView) v.findViewById(R.id.ad_simple)).setAdvertising(AdHelper.getInstance().getAdvertisingKeys("homeScreen"));
                    adsView = new SoftReference<>(v);
                }
            }
        }else{
            // Ordinary rows are inflated anew on each call and ignore convertView, so nothing from
            // a recycled rate or ad view carries over.
            v = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            TextView tt = (TextView) v.findViewById(R.id.main_text);
            if (simpleItem != null) {
                tt.setText(simpleItem.toString());
                // The plain tag holds the FileType code, which the Integer casts below depend on.
                v.setTag(simpleItem.getTag());
                upadateSecondText((TextView) v.findViewById(R.id.secondary_text), simpleItem.getTag());
                // Rows follow the application-wide isActiveMainList flag, except history, settings
                // and search, which are always enabled, and the console, which is also enabled
                // while isActiveConsol is set.
                updateItem(v, OBDCardoctorApplication.isActiveMainList);
                if ((Integer) v.getTag() == Journal.FileType.HISTORY.getType() ||
                        (Integer) v.getTag() == Journal.FileType.SETTINGS.getType() ||
                        (Integer) v.getTag() == Journal.FileType.GOOGLE_SEARCH.getType())
                    updateItem(v, true);

                if (OBDCardoctorApplication.isActiveConsol && (Integer) v.getTag() == Journal.FileType.CONSOL.getType())
                    updateItem(v, true);
            }
        }
        return v;
    }

    /**
     * Records the state on the view under the R.string.enable key and enables or disables the main
     * text and, if the layout has one, the secondary text.
     */
    private void updateItem(View v, boolean enable) {
        v.setTag(R.string.enable, enable);
        v.findViewById(R.id.main_text).setEnabled(enable);
        View secondaryText = v.findViewById(R.id.secondary_text);
        if (secondaryText != null)
            secondaryText.setEnabled(enable);
    }

}
