/*
 * Drives the home screen list. setModel builds row bundles from string keys, and updateActiveSet
 * keeps the visible ones, splitting dynamic parameter bundles into their own set for the dynamic
 * row holder. Protocol results, connection changes and value updates from the OBD observers rerun
 * that filtering and notify the view. Binding first fills the shared title, icon and click for a
 * row, then adds type-specific content such as trouble codes, economy figures or ads.
 */
package com.selletra.pro.gui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.obd_base.DataObserver;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.views.UAAdView;
import com.selletra.pro.scheduler.troublecodes.DecoderCodes;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AddTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class HomeAdapter extends RecyclerView.Adapter<BaseHomeViewHolder> implements OBDConnectionLiveObserver, DataObserver {
    private final Activity context;
    private List<String> model;
    /**
     * Every bundle from setModel or addItem, visible or not; updateActiveSet filters from it.
     */
    private List<HomeViewBundle> homeViewBundlePassiveSet = new ArrayList<>();
    /**
     * Visible bundles other than dynamic parameter ones, in passive-set order; index i is row i.
     */
    private List<HomeViewBundle> homeViewBundleActiveSet = new ArrayList<>();
    /**
     * DynamicViewHolder receives this list object, so updateActiveSet clears and refills it rather
     * than assigning a new one.
     */
    private List<HomeViewBundle> dynamicParamsSet = new ArrayList<>();

    public HomeAdapter(Activity context) {
        homeViewBundleActiveSet = new ArrayList<>();
        dynamicParamsSet = new ArrayList<>();
        homeViewBundlePassiveSet = new ArrayList<>();
        this.context = context;
    }

    /**
     * Nothing shows until updateActiveSet runs, and a later setModel replaces the passive set,
     * dropping items added here.
     */
    public void addItem(HomeViewBundle value) {
        homeViewBundlePassiveSet.add(value);
    }

    /**
     * setModel and the observer callbacks all go through here to rebuild both filtered sets and
     * notify the view.
     */
    public void updateActiveSet() {
        int sizeBefore = homeViewBundleActiveSet.size();
        homeViewBundleActiveSet.clear();
        dynamicParamsSet.clear();
        for (HomeViewBundle homeViewBundle : homeViewBundlePassiveSet) {
            if (homeViewBundle.isVisible()) {
                BundleViewHelper.BundleViewEnum viewEnum = homeViewBundle.getBaseBundleView().getType();
                // Any type whose home view id equals the dynamic parameters id is grouped into the
                // dynamic set and gets no row of its own.
                if (viewEnum.getHomeViewId() == BundleViewHelper.BundleViewEnum.DYNAMIC_PARAMETERS.getId()) {
                    dynamicParamsSet.add(homeViewBundle);
                } else {
                    homeViewBundleActiveSet.add(homeViewBundle);
                }
            }
        }
        // A shrunk list needs a full refresh so rows past the new end go away; otherwise the old
        // rows are changed and the new ones are inserted before the bottom slot.
        if (sizeBefore > homeViewBundleActiveSet.size()) {
            notifyDataSetChanged();
        } else {
            // Example: from 3 to 5 rows, rows 0 to 2 are marked changed and 2 rows are inserted at
            // position 3; equal sizes insert 0.
            notifyItemRangeChanged(0, sizeBefore);
            notifyItemRangeInserted(sizeBefore, homeViewBundleActiveSet.size() - sizeBefore);
        }
    }

    /**
     * Copies the keys, swaps in the bundles BundleViewHelper builds from them, and refreshes; the
     * Firebase Performance annotation traces each call as HomeUpdateModel.
     */
    @AddTrace(name = "HomeUpdateModel", enabled = true)
    public void setModel(List<String> model) {
        this.model = new ArrayList<>(model);
        BundleViewHelper bundleViewHelper = new BundleViewHelper();
        homeViewBundlePassiveSet = bundleViewHelper.getHomeList(this.model, context);
        updateActiveSet();
    }

    /**
     * Protocol attempts, messages and the connecting state change nothing; the other callbacks
     * rebuild the rows.
     */
    @Override
    public void tryProtocol(int number) {

    }

    @Override
    public void tryProtocol(String name) {

    }

    @Override
    public void setProtocolDone() {
        updateActiveSet();
    }

    @Override
    public void setProtocolFail() {
        updateActiveSet();
    }

    @Override
    public void updateConnectionStateDisconnect() {
        updateActiveSet();
    }

    @Override
    public void updateConnectionStateDeviceConnecting() {
    }

    @Override
    public void updateConnectionStateDeviceConnected() {
        updateActiveSet();
    }

    @Override
    public void message(String s) {

    }

    /**
     * The PID is not used; every value update rebuilds and rebinds all visible rows.
     */
    @Override
    public void updatedValue(String pid) {
        updateActiveSet();
    }

    /**
     * Example: with 4 active bundles the count is 5, positions 0 to 3 take bundle type ids and
     * position 4 the bottom type.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? BundleViewHelper.BundleViewEnum.BOTTOM_EMPTY_ELEMENT.getId() : homeViewBundleActiveSet.get(position).getBaseBundleView().getType().getId();
    }

    @Override
    public BaseHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHomeViewHolder holder;
        View v;
        switch (BundleViewHelper.BundleViewEnum.getByIDKey(viewType)) {
            case RATE_US_STABLE:
            case RATE_US:
                RateViewHolder rateHolder = RateViewHolder.generateHomeItem(parent, viewType);
                // Closing removes the bundle from the active set only, so it returns on the next
                // updateActiveSet if it still reports visible.
                rateHolder.setCloseEventListener(() -> {
                    homeViewBundleActiveSet.remove(rateHolder.getAdapterPosition());
                    notifyItemRemoved(rateHolder.getAdapterPosition());
                });
                holder = rateHolder;
                break;
            case DYNAMIC_PARAMETERS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
                holder = new DynamicViewHolder(v, viewType, dynamicParamsSet);
                break;
            case TROUBLE_CODES:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
                holder = new TroubleCodesViewHolder(v, viewType);
                break;
            case ADS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
                v.findViewById(R.id.container_home).setVisibility(View.VISIBLE);
                v.findViewById(R.id.container_home).setPadding(0, 0, 0, 0);
                v.findViewById(R.id.home_item_description).setVisibility(View.GONE);
                // The alternative ad layout is chosen at creation only with internet, the stored
                // flag set and an ad source stored; binding checks these again.
                Boolean flag = SharedPreferencesManager.isUkraune(FacebookSdk.getApplicationContext());
                String src = SharedPreferencesManager.getSrcAds(FacebookSdk.getApplicationContext());
                if (OBDCardoctorApplication.checkInternet(FacebookSdk.getApplicationContext()) && flag && !src.equals("")) {
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_simple_ua_ads, (ViewGroup) v.findViewById(R.id.container_home), true);
                    holder = new uaAdsViewHolder(v, viewType);
                } else {
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_simple_without_attr, (ViewGroup) v.findViewById(R.id.container_home), true);
                    holder = new ADSViewHolder(v, viewType);
                }
                break;
            case ECONOMY:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
                holder = new EconomyViewHolder(v, viewType);
                break;

            case BOTTOM_EMPTY_ELEMENT:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty, parent, false);
                holder = new EmptyViewHolder(v, viewType);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
                holder = new BaseHomeViewHolder(v, viewType);
                break;
        }
        return holder;
    }

    /**
     * Replaces each placeholder matched by BundleViewHelper's pattern with getStringByKey's text;
     * null gives an empty string. Example: two stored trouble codes turn the troubleCodesSize
     * placeholder into the dtcs text followed by 2.
     */
    private String updateStringByPlaceHolders(String string) {
        if (string == null)
            return "";
        String result = string;

        if (string.contains(BundleViewHelper.startPattern) && string.contains(BundleViewHelper.stopPattern)) {

            Matcher matcher = BundleViewHelper.stringPattern.matcher(string);
            while (matcher.find()) {
                String key = matcher.group(1);
                if (key != null) {
                    // An unknown key is returned bare, so its markers are dropped and the key name
                    // shows.
                    result = result.replace(BundleViewHelper.startPattern + key + BundleViewHelper.stopPattern, getStringByKey(key));
                }
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(BaseHomeViewHolder unspecificHolder, int position) {
        // The bottom slot has no bundle at its position, so the base binding, which indexes the
        // active set, must skip it.
        if (!(unspecificHolder instanceof EmptyViewHolder))
            onBindBaseViewHolder(unspecificHolder, position);

        if (unspecificHolder instanceof EconomyViewHolder) {
            onBindEconomyViewHolder((EconomyViewHolder) unspecificHolder, position);
        }

        if (unspecificHolder instanceof ADSViewHolder)
            onBindADSViewHolder((ADSViewHolder) unspecificHolder, position);

        if (unspecificHolder instanceof uaAdsViewHolder)
            onBindUaAdsViewHolder((uaAdsViewHolder) unspecificHolder, position);

        if (unspecificHolder instanceof TroubleCodesViewHolder)
            onBindTroubleCodesViewHolder((TroubleCodesViewHolder) unspecificHolder, position);

        if (unspecificHolder instanceof RateViewHolder)
            onBindRateViewHolder((RateViewHolder) unspecificHolder, position);

    }

    private void onBindRateViewHolder(RateViewHolder holder, int position) {

    }

    /**
     * Shows at most three codes, each as the decoded code and its details, replacing the
     * description set earlier. Example: five codes give three lines.
     */
    private void onBindTroubleCodesViewHolder(TroubleCodesViewHolder holder, int position) {
        String result = "";
        List<String> codes = ConnectionContext.getConnectionContext().getTroubleCodesList();
        for (int i = 0; i < Math.min(codes.size(), 3); i++) {
            String errorID = DecoderCodes.getCode(codes.get(i), context);
            result += errorID + " " + DecoderCodes.getDetails(errorID, context) + "\n";
        }
        holder.description.setText(result);
    }

    /**
     * Keys other than the two counts are returned unchanged; three pending codes give P: 3.
     */
    private CharSequence getStringByKey(String key) {
        switch (key) {
            case "troubleCodesSize":
                key = context.getResources().getString(R.string.dtcs) + " " + String.valueOf(ConnectionContext.getConnectionContext().getTroubleCodesList().size());
                break;
            case "pendingCodesSize":
                key = "P: " + String.valueOf(ConnectionContext.getConnectionContext().getPendingCodesList().size());
                break;
        }
        return key;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the empty bottom element
        return homeViewBundleActiveSet.size() + 1;
    }

    /**
     * Clearing first keeps a recycled holder from stacking history views. MAF and distance are
     * divided by 3600, time is not; stored distance 7200 gives 2.
     */
    private void onBindEconomyViewHolder(EconomyViewHolder holder, int position) {
        holder.containerHome.removeAllViews();
        float CURRENT_MAF = PreferenceManager.getDefaultSharedPreferences(context).getFloat("currentMAF", 0) / 3600;
        float CURRENT_DISTANCE = PreferenceManager.getDefaultSharedPreferences(context).getFloat("currentDistance", 0) / 3600;
        float CURRENT_TIME = PreferenceManager.getDefaultSharedPreferences(context).getFloat("currentTime", 0);
        boolean isElectroCar = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isElectro",false);
        EconomyConverter.getHistoryView(context,CURRENT_MAF,CURRENT_DISTANCE,CURRENT_TIME,holder.containerHome,isElectroCar);
    }

    private void onBindADSViewHolder(ADSViewHolder holder, int position) {
        ((ADView) holder.itemView.findViewById(R.id.ad_simple)).setAdvertising(AdHelper.getInstance().getAdvertisingKeys("homeScreen"));
    }

    /**
     * Loads the ad source only if the creation conditions still hold, fixing the height at 90 dp
     * in pixels.
     */
    private void onBindUaAdsViewHolder(uaAdsViewHolder holder, int position) {
        boolean flag = SharedPreferencesManager.isUkraune(FacebookSdk.getApplicationContext());
        String src = SharedPreferencesManager.getSrcAds(FacebookSdk.getApplicationContext());
        if (OBDCardoctorApplication.checkInternet(FacebookSdk.getApplicationContext()) && flag && !src.equals("")) {
            ((UAAdView) holder.itemView.findViewById(R.id.ad_simple_ua_ads)).initView(src);
            ((UAAdView) holder.itemView.findViewById(R.id.ad_simple_ua_ads)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourcesUtils.dpToPx(FacebookSdk.getApplicationContext(),90)));
        }
    }

    /**
     * An inactive bundle uses its type's disabled colour; the description is only set when the raw
     * text is non-empty.
     */
    private void onBindBaseViewHolder(final BaseHomeViewHolder holder, final int position) {
        final HomeViewBundle homeViewBundle = homeViewBundleActiveSet.get(position);

        int color = homeViewBundle.getBaseBundleView().getType().getColor(context);
        if (!homeViewBundle.isActive())
            color = homeViewBundle.getBaseBundleView().getType().getDisabledColor(context);
        String title = updateStringByPlaceHolders(homeViewBundle.getTitle());
        String description = updateStringByPlaceHolders(homeViewBundle.getDescription());
        if (homeViewBundle.getDescription() != null && homeViewBundle.getDescription().length() > 0)
            holder.description.setText(description);
        holder.typeIcon.setImageResource(homeViewBundle.getBaseBundleView().getType().getIcon());
        holder.typeIcon.setColorFilter(color);
        holder.title.setText(title);

        // A custom flow wins over starting an activity; other rows, WEB ones included, get the
        // listener cleared so a recycled view keeps no old handler. Handlers check isActive at
        // click time.
        if (homeViewBundle.getCustomClickItemFlow() != null)
            holder.itemView.setOnClickListener(v -> {
                if (homeViewBundle.isActive())
                    homeViewBundle.getCustomClickItemFlow().onClick(context);
            });
        else if (homeViewBundle.getActionType() == HomeViewBundle.IN_APP && homeViewBundle.getIntentClass() != null) {
            holder.itemView.setOnClickListener(v -> {
                        if (homeViewBundle.isActive()) {
                            Intent intent = new Intent(context, homeViewBundle.getIntentClass());
                            // Bundles built through generateByBaseBundle always have a non-null
                            // intent bundle here.
                            intent.putExtras(homeViewBundle.getIntentBundle());
                            context.startActivity(intent);
                        }
                    }
            );
        } else
            holder.itemView.setOnClickListener(null);

    }
}
