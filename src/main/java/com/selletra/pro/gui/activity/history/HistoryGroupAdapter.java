/*
 * Binds a list of day records to RecyclerView rows, each with a header that sums up the day and an
 * expandable body. The header shows counts of fueling, maintenance and trouble-code records and,
 * when economy data exists, a combined economy summary. Tapping a row expands it: one sub-row is
 * inflated for each record that passes the current filter, and the record's start and stop points
 * are plotted on the row's map. Tapping a sub-row opens that record's activity. Two lists are
 * shared by all methods: mDataset holds every day, and mDatasetFiltered holds the days shown;
 * every mutator rebuilds the shown list through setFilter.
 */
package com.selletra.pro.gui.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.common.Constants;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.DayRecord;
import com.selletra.pro.db.pojo.EconomyPojo;
import com.selletra.pro.db.pojo.IRecordPojo;
import com.selletra.pro.db.pojo.WayPojo;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.helper.BitmapCache;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class HistoryGroupAdapter extends RecyclerView.Adapter<HistoryGroupAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private Activity context;
    /**
     * Formats the sub-row start and stop timestamps in 24-hour form, for example "08:15:00".
     */
    private SimpleDateFormat simpleFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Holds the caller's list itself, not a copy, so add and remove also change the list that was
     * passed in.
     */
    private List<DayRecord> mDataset = new ArrayList<>();
    /**
     * Stays empty until setFilter or setHistoryData runs, because the constructor does not filter,
     * so getItemCount is 0 before then.
     */
    private List<DayRecord> mDatasetFiltered = new ArrayList<>();
    /**
     * 0 means not resolved yet; Android resource ids are never 0, so 0 works as a sentinel.
     */
    private int mapStyleId = 0;
    /**
     * Either "All" or a record type's base directory name, compared with getBaseDir() in setFilter
     * and expand.
     */
    private String filter = "All";

    // Provide a suitable constructor (depends on the kind of dataset)
    HistoryGroupAdapter(List<DayRecord> myDataset, Activity context) {
        mDataset = myDataset;
        inflater = context.getLayoutInflater();
        this.context = context;


        // Loads the current-session command data so that addItemView can turn a way record's name
        // into a command description through getCmdById.
        StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(context, OBDProtocolHelper.ecuDirName);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_group_item, parent, false);

        return new ViewHolder(v);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        setUpHeader(holder, position);


        // Holders are recycled, so sub-rows and a map left from another day must be cleared before
        // this day is expanded again.
        holder.history_group_more_items.removeAllViews();
        Log.e("HistoryGroupAdapter", "position " + position);
        // The map starts hidden; expand shows it again only if at least one point was plotted.
        holder.mapView.setVisibility(View.GONE);

        // The expanded flag is kept on the DayRecord, not on the holder, so an expanded day stays
        // expanded after scrolling or after notifyDataSetChanged rebinds it.
        if (mDatasetFiltered.get(position).isExpanded()) {
            holder.expand(position);
        }
    }


    /**
     * An inner class, so it reads the adapter's filter and shown list and calls addItemView and
     * addPoint directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView history_group_date;
        LinearLayout eco_container;
        TextView history_group_gas_station;
        TextView history_group_maint;
        TextView history_group_tc;
        ImageView history_group_gas_station_img;
        ImageView history_group_expand;
        ImageView history_group_maint_img;
        ImageView history_group_tc_img;
        MapView mapView;
        GoogleMap googleMap;
        LinearLayout history_group_more_items;

        ViewHolder(View v) {
            super(v);
            view = v;

            history_group_date = (TextView) view.findViewById(R.id.manager_separator_title);
            eco_container = (LinearLayout) view.findViewById(R.id.eco_container);

            history_group_gas_station = (TextView) view.findViewById(R.id.history_group_gas_station);
            history_group_maint = (TextView) view.findViewById(R.id.history_group_maint);
            history_group_tc = (TextView) view.findViewById(R.id.history_group_tc);

            history_group_gas_station_img = (ImageView) view.findViewById(R.id.history_group_gas_station_img);
            history_group_expand = (ImageView) view.findViewById(R.id.history_group_expand);
            history_group_maint_img = (ImageView) view.findViewById(R.id.history_group_maint_img);
            history_group_tc_img = (ImageView) view.findViewById(R.id.history_group_tc_img);

            mapView = (MapView) v.findViewById(R.id.history_map);
            // A MapView needs onCreate before getMapAsync; passing null restores no saved map
            // state.
            mapView.onCreate(null);
            MapsInitializer.initialize(context);

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // googleMap stays null until this callback runs. If expand runs before then,
                    // addPoint returns false for every point and the map stays hidden. Only the
                    // first map delivered is kept and styled.
                    if (ViewHolder.this.googleMap == null) {
                        ViewHolder.this.googleMap = googleMap;
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, getMapStyle()));

                    }
                }
            });

            history_group_more_items = (LinearLayout) v.findViewById(R.id.history_group_more_items);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child count of the body decides the toggle, not the DayRecord flag. A
                    // day that is expanded but has no records matching the filter has no children,
                    // so a tap expands it again.
                    if (history_group_more_items.getChildCount() > 0) {
                        collapse(getAdapterPosition());
                    } else {
                        expand(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Marks the day expanded, rebuilds its sub-rows and markers, and fits the camera to the
         * markers, or hides the map if none were placed.
         */
        void expand(final int position) {
            // getAdapterPosition returns -1 while the holder is not bound, so the tap is then
            // ignored.
            if (position < 0 || mDatasetFiltered.size() <= position) return;
            history_group_expand.setImageResource(R.drawable.ic_expand_less_white);

            List<IRecordPojo> recordPojos = mDatasetFiltered.get(position).getRecordPogos();

            mDatasetFiltered.get(position).setExpanded(true);

            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // LatLngBounds.Builder.build fails when no point was included, so the camera is moved
            // only once this flag is true.
            boolean isHavePoint = false;
            mapView.setVisibility(View.VISIBLE);
            // Removes markers left from a day this recycled holder showed before.
            if (googleMap != null)
                googleMap.clear();
            // Sorts the day's own record list in place by the records' natural order. The loop
            // below reads it from the end, so for sorted [a, b, c] the sub-rows are added as c, b,
            // a.
            Collections.sort(recordPojos);
            for (int i = 0; i < recordPojos.size(); i++) {
                final IRecordPojo recordPojo = recordPojos.get(recordPojos.size() - 1 - i);
                // Applies the same rule as setFilter: "All" passes every record, and otherwise the
                // record type's base directory must equal the filter.
                if ("All".equals(filter) || recordPojo.getCommonPojo().getType().getBaseDir().equals(filter)) {
                    addItemView(recordPojo, history_group_more_items);

                    CommonPojo commonPojo = recordPojo.getCommonPojo();
                    // The |= keeps the flag true once any point was placed, even if later calls
                    // return false.
                    isHavePoint |= addPoint(commonPojo.getStartLatLng(), googleMap, builder, recordPojo);

                    // Only economy and way records get a stop marker; other types show their start
                    // point alone.
                    if (Journal.FileType.ECONOMY.equals(recordPojo.getCommonPojo().getType())
                            || Journal.FileType.WAY.equals(recordPojo.getCommonPojo().getType())) {
                        isHavePoint |= addPoint(commonPojo.getStopLatLng(), googleMap, builder, recordPojo);
                    }

                }
            }
            if (googleMap != null && isHavePoint) {
                final LatLngBounds bounds = builder.build();
                // The padding is read from a dimension resource in pixels, so the outermost
                // markers are not drawn on the map's edge.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) context.getResources().getDimension(R.dimen.maps_padding));
                googleMap.moveCamera(cu);
                new Handler().postDelayed(new Runnable() { // repeat the move once the map view has been laid out
                    @Override
                    public void run() {
                        googleMap.moveCamera(cu);
                    }
                }, 100);

            } else {
                // Reached when the map is not ready yet or no record had coordinates, which leaves
                // an empty map hidden.
                mapView.setVisibility(View.GONE);
            }
        }

        /**
         * Clears the expanded flag and drops the generated rows. notifyDataSetChanged then rebinds
         * every visible group so headers and toggle icons match their flags again. Out-of-range
         * positions are ignored, as in expand.
         */
        void collapse(int position) {
            if (position < 0 || mDatasetFiltered.size() <= position) return;
            mDatasetFiltered.get(position).setExpanded(false);
            history_group_expand.setImageResource(R.drawable.ic_expand_more_white);
            mapView.setVisibility(View.GONE);
            history_group_more_items.removeAllViews();
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return mDatasetFiltered.size();
    }

    /**
     * Picks the target activity from the type's FileType and adds the history flags. isEdit is
     * sent only for FUELING, MAINTENANCE and CUST_ECONOMY. The record is stamped as read before
     * launch, and the result comes back to the host activity under CODE_OPEN_FILE.
     */
    private void startHistoryActivity(String fileName, String type, boolean isEdit, long commonId) {
        Journal.FileType fileType = Journal.FileType.getEnum(type);
        Intent intent = new Intent(context, fileType.getActivity());

        switch (fileType) {
            case GI:
                intent.putExtra("isHistory", true);
                break;
            case FUELING:
                intent.putExtra("isHistory", true);
                intent.putExtra("isEdit", isEdit);
                break;
            case MAINTENANCE:
                intent.putExtra("isHistory", true);
                intent.putExtra("isEdit", isEdit);
                break;
            case CUST_ECONOMY:
                intent.putExtra("isHistory", true);
                intent.putExtra("isEdit", isEdit);
                break;
            case TCODES:
                intent.putExtra("isHistory", true);
                break;
            default:
                break;
        }
        OBDDataHistoryFragmentActivity.isNewLaunch = true;

        intent.putExtra("type", type);

        File file = new File(fileName);
        File parent = file.getParentFile();
        // Combines the parent folder and the file name, so "/x/ecu/trip.csv" gives
        // "ecu__trip.csv".
        String fileResultName = parent.getName() + "__" + file.getName();

        intent.putExtra("com.selletra.pro.histortyFileName", fileResultName);
        intent.putExtra(Journal.FileType.BUNDLE_KEY, fileType);
        // Stores the current time as the last-read time of the common row with id commonId.
        DBInterface.updateLastReadValueCommonTable(context.getApplicationContext(), commonId, System.currentTimeMillis());
        context.startActivityForResult(intent, Constants.CODE_OPEN_FILE);
    }

    /**
     * The map style is resolved on the first call and cached in mapStyleId. Later calls return the same
     * style without checking the theme again.
     */
    private int getMapStyle() {

        // The theme is checked only here, so a theme change after the first call keeps the old
        // style.
        if (mapStyleId == 0) {

            if (LocalizedActivity.isDarkTheme(context))
                mapStyleId = R.raw.map_style_dark_gray_old;
            else
                mapStyleId = R.raw.map_style_gray_old;
        }

        return mapStyleId;
    }

    /**
     * Rebuilds the shown list from mDataset for the given filter and notifies the view. With a
     * filter other than "All", a day is added once, at its first matching record, because isAdded
     * stops the inner loop. Old 5 and new 3 calls notifyDataSetChanged; old 3 and new 5 calls
     * notifyItemRangeChanged(0, 5).
     */
    public void setFilter(String filter) {

        this.filter = filter;
        int oldSize = mDatasetFiltered.size();
        mDatasetFiltered.clear();
        if (!"All".equals(filter)) {
            for (DayRecord dayRecord : mDataset) {
                boolean isAdded = false;
                for (int i = 0; i < dayRecord.getRecordPogos().size() && !isAdded; i++) {
                    IRecordPojo recordPojo = dayRecord.getRecordPogos().get(i);
                    if (recordPojo.getCommonPojo().getType().getBaseDir().equals(filter)) {
                        mDatasetFiltered.add(dayRecord);
                        isAdded = true;
                    }
                }
            }
        } else {
            // A new list, so later add or remove calls on mDataset do not change the shown list
            // until setFilter runs again.
            mDatasetFiltered = new ArrayList<>(mDataset);
        }
        int newSize = mDatasetFiltered.size();

        if (newSize >= oldSize)
            notifyItemRangeChanged(0, getItemCount());
        else
            notifyDataSetChanged();
    }


    /**
     * Replaces the full list by reference and reapplies the current filter, which also notifies
     * the view.
     */
    public void setHistoryData(List<DayRecord> array) {
        mDataset = array;
        setFilter(filter);
    }

    /**
     * Returns true only when latLng is non-null and the map is ready. Only in that case is a
     * marker added, with a colored circle for the record type, and its position included in the
     * bounds; otherwise builder is left as it was.
     */
    private boolean addPoint(LatLng latLng, GoogleMap googleMap, LatLngBounds.Builder builder, IRecordPojo recordPojo) {
        boolean result = true;
        if (latLng != null) {
            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapCache.getInstance().getColorCircle(context, recordPojo.getCommonPojo().getType().getColor())))
                    .draggable(false)
                    .visible(true);
            if (googleMap != null) {
                googleMap.addMarker(markerOptions);
                builder.include(markerOptions.getPosition());
            } else
                result = false;
        } else
            result = false;
        return result;
    }

    /**
     * Finds the days whose window [day time, day time + DAY_LENGTH_MILLIS) holds the pojo's start,
     * and in them updates every record with the same id. For a day at T, a start of T + 3,600,000
     * gives a difference of 3,600,000, inside the window. The shown list holds the same DayRecord
     * objects, so shown rows see the change.
     */
    public void updateCommonData(CommonPojo pojo) {
        for (int i = 0; i < mDataset.size(); i++) {
            DayRecord dayRecord = mDataset.get(i);
            long timeDifference = pojo.getStartTimeStamp() - dayRecord.getTime();
            // the record belongs to this day if it starts within 24 hours after the day's time
            if (timeDifference >= 0 && timeDifference < DayRecord.DAY_LENGTH_MILLIS) {
                for (IRecordPojo iRecordPojo : dayRecord.getRecordPogos()) {
                    if (iRecordPojo.getCommonPojo().getId() == pojo.getId()) {
                        iRecordPojo.updateCommonPojo(pojo);
                    }
                }
            }
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Inflates one sub-row without attaching it, fills it in and appends it at the end of the
     * body. The icon takes the type color only when the file source is "adapter"; other sources
     * get a fixed dark gray.
     */
    private void addItemView(final IRecordPojo record, ViewGroup history_group_more_items) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.history_files_group_sub_item, history_group_more_items, false);
        TextView cmdDescr = (TextView) view.findViewById(R.id.manager_item_title);
        ImageView historySubItemImageIndicator = (ImageView) view.findViewById(R.id.history_sub_item_image_indicator);
        View syncStateView = view.findViewById(R.id.sync_state_view);
        BundleViewHelper.BundleViewEnum viewEnum = BundleViewHelper.BundleViewEnum.getByJournalType(record.getCommonPojo().getType());

        historySubItemImageIndicator.setImageResource(viewEnum.getIcon());
        if ("adapter".equals(record.getCommonPojo().getFileSource()))
            historySubItemImageIndicator.setColorFilter(viewEnum.getColor(context));
        else
            historySubItemImageIndicator.setColorFilter(Color.rgb(75, 75, 75));

        ResourcesUtils.setBackgroundDrawable(context, syncStateView, getSyncStateDrawable(record.getCommonPojo()));

        if (Journal.FileType.WAY.equals(record.getCommonPojo().getType())) {


            // A way record's stored name is replaced by the matching command description when the
            // current session knows that id; otherwise the raw name is shown.
            String name = ((WayPojo) record).getName();
            IDynamicBaseCMD cmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(name);
            if (cmd != null) {
                name = cmd.getDesc();
            }
            cmdDescr.setText(name);
        } else
            cmdDescr.setText(context.getResources().getString(record.getCommonPojo().getType().getStrID()));
        TextView historyDate = (TextView) view.findViewById(R.id.manager_item_context);

        String historyDateString = "" + simpleFormatter.format(record.getCommonPojo().getStartTimeStamp());
        // Way, economy and custom economy records show a range, as in "08:15:00 - 08:47:30"; other
        // types show only the start time.
        if (Journal.FileType.WAY.equals(record.getCommonPojo().getType()) || Journal.FileType.ECONOMY.equals(record.getCommonPojo().getType()) || Journal.FileType.CUST_ECONOMY.equals(record.getCommonPojo().getType())) {
            historyDateString = historyDateString + " - " + simpleFormatter.format(record.getCommonPojo().getStopTimeStamp());
        }

        historyDate.setText(historyDateString);
        if (Journal.FileType.ECONOMY.equals(record.getCommonPojo().getType()) || Journal.FileType.CUST_ECONOMY.equals(record.getCommonPojo().getType())) {

            EconomyPojo eco = (EconomyPojo) record;
            double maf = eco.getMaf();

            double dist = eco.getDistance();

            // Divided by 1000 in the same way setUpHeader sums durations, so a sub-row and its
            // header use the same time scale.
            double time = eco.getDuration() / 1000l;
            boolean isElectroCar = eco.isElectro();

            // A null parent is passed here; the view that is returned is appended to this sub-row.
            view.addView(EconomyConverter.getHistoryView(context, maf, dist, time, null, R.layout.history_det_economy_item_new, isElectroCar));

        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Always opens the record read-only: isEdit is false.
                startHistoryActivity(record.getCommonPojo().getFilePath(), record.getCommonPojo().getType().getBaseDir(), false, record.getCommonPojo().getId());
            }
        });

        history_group_more_items.addView(view);
    }

    /**
     * A sync state of STATE_SYNCED means synced and STATE_FAILED means failed. Any other value gets the neutral
     * drawable that matches the current theme.
     */
    private int getSyncStateDrawable(CommonPojo commonPojo) {
        int result;
        switch (commonPojo.getSyncState()) {
            case CommonPojo.STATE_SYNCED:
                result = R.drawable.drawable_synced;
                break;
            case CommonPojo.STATE_FAILED:
                result = R.drawable.drawable_failed;
                break;
            default:
                if (LocalizedActivity.isDarkTheme(context))
                    result = R.drawable.drawable_default_d;
                else
                    result = R.drawable.drawable_default_l;
                break;
        }
        return result;
    }

    /**
     * The shown days are rebuilt through the current filter, so the position is one in the full
     * list.
     */
    public void add(int position, DayRecord item) {
        mDataset.add(position, item);
        setFilter(filter);
    }

    public void remove(DayRecord item) {
        // Removes the first element equal to item. If none is found, mDataset is unchanged, but
        // the shown list is still rebuilt and the view notified.
        mDataset.remove(item);
        setFilter(filter);
    }

    /**
     * Fills the header from every record of the day, without applying the filter. Economy totals
     * sum only ECONOMY records, not CUST_ECONOMY. A type with a zero count is dimmed to 0.1 alpha
     * and its number cleared.
     */
    private void setUpHeader(ViewHolder holder, int position) {
        // Clears any summary a recycled row left in eco_container from an earlier bind.
        holder.eco_container.removeAllViews();
        List<IRecordPojo> recordPojos = mDatasetFiltered.get(position).getRecordPogos();
        holder.history_group_date.setText(OBDCardoctorApplication.getFormatedDate(new Date(mDatasetFiltered.get(position).getTime())));

        double totalDistance = 0;
        double totalVolume = 0;
        double totalTime = 0;
        int totalTFUELING = 0;
        int totalTMAINTENANCE = 0;
        int totalTC = 0;
        int economyNumbers = 0;
        boolean isElectroCar = false;
        boolean isCustomRecords = false;

        if (recordPojos != null) {
            // Seeds the electric flag from the first record when it is an economy record, so the
            // first economy record in the loop is compared against it.
            IRecordPojo record = recordPojos.get(0);
            if (record instanceof EconomyPojo)
                isElectroCar = ((EconomyPojo) record).isElectro();
        }


        for (IRecordPojo record : recordPojos) {
            if (Journal.FileType.ECONOMY.equals(record.getCommonPojo().getType())) {
                EconomyPojo eco = (EconomyPojo) record;
                economyNumbers++;
                totalVolume += eco.getMaf();

                totalDistance += eco.getDistance();
                totalTime += eco.getDuration() / 1000l;
                // Once two successive economy records differ in their electric flag,
                // isCustomRecords stays true. For electric then fuel, the second record compares
                // true with false and sets it. The volume field is then hidden, because the
                // volumes are of mixed kinds.
                if (!isCustomRecords) {
                    if (isElectroCar != eco.isElectro()) {
                        isCustomRecords = true;
                    } else
                        isCustomRecords = false;
                }
                isElectroCar = eco.isElectro();
            }
            if (Journal.FileType.TCODES.equals(record.getCommonPojo().getType())) {
                totalTC++;
            }
            if (Journal.FileType.FUELING.equals(record.getCommonPojo().getType())) {
                totalTFUELING++;
            }
            if (Journal.FileType.MAINTENANCE.equals(record.getCommonPojo().getType())) {
                totalTMAINTENANCE++;
            }

        }

        if (totalTFUELING == 0) {
            holder.history_group_gas_station_img.setAlpha(0.1f);
            holder.history_group_gas_station.setAlpha(0.1f);
            holder.history_group_gas_station.setText("");
        } else {
            holder.history_group_gas_station_img.setAlpha(1.0f);
            holder.history_group_gas_station.setAlpha(1f);
            holder.history_group_gas_station.setText("" + totalTFUELING);
        }
        if (totalTMAINTENANCE == 0) {
            holder.history_group_maint_img.setAlpha(0.1f);
            holder.history_group_maint.setAlpha(0.1f);
            holder.history_group_maint.setText("");
        } else {
            holder.history_group_maint_img.setAlpha(1.0f);
            holder.history_group_maint.setAlpha(1f);
            holder.history_group_maint.setText("" + totalTMAINTENANCE);
        }
        if (totalTC == 0) {
            holder.history_group_tc_img.setAlpha(0.1f);
            holder.history_group_tc.setAlpha(0.1f);
            holder.history_group_tc.setText("");
        } else {
            holder.history_group_tc_img.setAlpha(1.0f);
            holder.history_group_tc.setAlpha(1f);
            holder.history_group_tc.setText("" + totalTC);
        }

        // Always resets the toggle icon; onBindViewHolder calls expand after this, which switches
        // it back for expanded days.
        holder.history_group_expand.setImageResource(R.drawable.ic_expand_more_white);

        // The summary is built only when some economy record had a positive duration. Its label
        // shows the count of economy records, as in "3 : ".
        if (totalTime > 0) {
            View view = EconomyConverter.getHistoryView(context, totalVolume, totalDistance, totalTime, holder.eco_container, R.layout.history_det_economy_item_new, isElectroCar);
            ((TextView) view.findViewById(R.id.item_text_indicator_text)).setText(economyNumbers + " : ");
            view.findViewById(R.id.eco_volume).setVisibility(isCustomRecords ? View.GONE : View.VISIBLE);
        }
    }
}
