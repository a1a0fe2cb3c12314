/*
 * Shows fuel-economy data as a chart (the Drawer view) and three header slots, each of which shows
 * a command picked by the user, with choices persisted in the default SharedPreferences. The views
 * live in the host activity and are looked up and wired in onStart. A tap opens a context menu:
 * onCreateContextMenu records which view was tapped in lastSelected, and onContextItemSelected
 * dispatches on it to store the pick and redraw the chart through setupGraph. Incoming OBD
 * responses go through handleResult to the EconomyPresenter together with the chart. The shared
 * static CLEANER and SYNCHRONIZER jobs are re-attached in onViewCreated and unbound in
 * onDestroyView.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.gui.activity.CleanEconomizerActivity;
import com.selletra.pro.gui.activity.EconomyActivity;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.helper.EconomyPresenter;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.syncing.BaseActivityProgressListener;
import com.google.firebase.crash.FirebaseCrash;
import com.galtania.chartbuilder.gui.Drawer;

import java.util.ArrayList;
import java.util.List;

public class EconomyDynamicFragment extends CurrentListBaseFragment implements ICommandFragment {
    /**
     * Preference keys holding the command ids shown in the top, left and right slots. The top and
     * right keys are mirrored into "economy_view_chart_0" and "economy_view_chart_1", which hold
     * the chart's two series.
     */
    public static final String ECONOMY_VIEW_TOP = "economy_view_top",
            ECONOMY_VIEW_LEFT = "economy_view_left",
            ECONOMY_VIEW_RIGHT = "economy_view_right";
    private static final String TAG = EconomyDynamicFragment.class.getSimpleName();
    /**
     * Looked up from the activity in onStart, so it is null before then, and every method that
     * draws depends on onStart having run.
     */
    private Drawer plot;
    private boolean isMetric = false;
    /**
     * Set in onStart from the current variant. When true, the left and right slots are hidden, the
     * chart has one series, and the dialog adapter builds one group instead of two.
     */
    private boolean isFree = false;
    int i = 0;
    /**
     * View id of the last view whose context menu was built. It is needed because slot menu items
     * are added by title only and carry no id that ties them to a slot.
     */
    int lastSelected = 0;
    /**
     * Bound to the fragment view in onViewCreated and unbound in onDestroyView, so handleResult
     * fills values only while that view exists.
     */
    EconomyPresenter economyPresenter = new EconomyPresenter("");

    public EconomyDynamicFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        FragmentActivity activityParent = getActivity();

        // Only an EconomyActivity host gets the fragment added to its set; any other host skips
        // this step.
        if (activityParent instanceof EconomyActivity)
            ((EconomyActivity) activityParent).addFragmentToSet(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_economy_dynamic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        economyPresenter.bind(getView());

        // A job still syncing from an earlier view is resumed here, so its progress is reported to
        // a listener for the current activity.
        if (CleanEconomizerActivity.CLEANER.isSyncing()) {
            startClean();
        }
        if (CleanEconomizerActivity.SYNCHRONIZER.isSyncing()) startUpdating();
    }

    @Override
    public void onDestroyView() {
        // Each running job is unbound before the view goes away, matching the resume done in
        // onViewCreated.
        if (CleanEconomizerActivity.CLEANER.isSyncing())
            CleanEconomizerActivity.CLEANER.unbind();
        if (CleanEconomizerActivity.SYNCHRONIZER.isSyncing())
            CleanEconomizerActivity.SYNCHRONIZER.unbind();
        economyPresenter.unbind();
        super.onDestroyView();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the tapped view, not on the item. A slot item's title is an Economy map
        // key, and map().get turns it back into the command id to store. For example, picking a
        // title from the top menu writes its id to ECONOMY_VIEW_TOP and chart_0, then redraws with
        // that id and the stored chart_1.
        switch (lastSelected) {
            case R.id.econonmy_item_top:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                sharedPreferences.edit()
                        .putString(ECONOMY_VIEW_TOP, Economy.getInstance().map().get(item.getTitle().toString()))

                        .putString("economy_view_chart_0", Economy.getInstance().map().get(item.getTitle().toString()))

                        .apply();
                setupGraph(sharedPreferences.getString(ECONOMY_VIEW_TOP, null),
                        sharedPreferences.getString("economy_view_chart_1", null));
                break;

            case R.id.econonmy_item_top_left:
            // The left slot (and the chart id) writes only ECONOMY_VIEW_LEFT and does not redraw
            // the chart.
            case R.id.myDrawer:
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(ECONOMY_VIEW_LEFT, Economy.getInstance().map().get(item.getTitle().toString()))
                        .apply();
                break;
            // Mirrors the top case for the second series: the right slot's id also becomes
            // chart_1, and the stored chart_0 is kept.
            case R.id.econonmy_item_top_right:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                sharedPreferences.edit()
                        .putString(ECONOMY_VIEW_RIGHT, Economy.getInstance().map().get(item.getTitle().toString()))

                        .putString("economy_view_chart_1", Economy.getInstance().map().get(item.getTitle().toString()))

                        .apply();
                setupGraph(sharedPreferences.getString("economy_view_chart_0", null),
                        sharedPreferences.getString(ECONOMY_VIEW_RIGHT, null));
                break;

            // Items here come from the inflated economy_menu, so this case dispatches on the item
            // id instead of the title.
            case R.id.menu_element:
                switch (item.getItemId()) {
                    // Clearing removes all five slot and chart keys, resets the chart, clears
                    // SupportFuelEconomy data, and restarts the cleaner job from a reset state.
                    case R.id.menu_economy_clear_settings:
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .remove(ECONOMY_VIEW_TOP)
                                .remove("economy_view_chart_0")
                                .remove("economy_view_chart_1")
                                .remove(ECONOMY_VIEW_LEFT)
                                .remove(ECONOMY_VIEW_RIGHT)
                                .apply();
                        plot.clearChart();
                        plot.setEconomyGraph(true);


                        SupportFuelEconomy.clearData(getActivity());
                        clearEconomyDB();
                        break;
                    case R.id.menu_economy_refresh_settings:
                        refreshEconomyDB();
                        break;
                    case R.id.menu_economy_mail:
                        SupportSenderMail.sendEmail(getActivity(), "", "OBD Economy", null);
                        break;
                    case R.id.menu_economy_forum:
                        // Opens the forum URL from the string resource in whatever app handles
                        // ACTION_VIEW.
                        String url = getResources().getString(R.string.url_console_forum);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        break;
                }

        }
        // The superclass result is returned whether or not a case above handled the item.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        lastSelected = v.getId();
        switch (v.getId()) {
            // The chart opens its own dialog instead of filling the context menu, so no items are
            // added for it here.
            case R.id.myDrawer:
                createChartDialog();
                break;
            case R.id.econonmy_item_top:
                menu.setHeaderTitle(R.string.center);
                // Each key of the Economy map becomes one item titled with that key;
                // onContextItemSelected maps the title back to an id.
                for (String str : Economy.getInstance().map().keySet()) {
                    menu.add(str);
                }
                break;
            case R.id.econonmy_item_top_left:
                menu.setHeaderTitle(R.string.left);
                for (String str : Economy.getInstance().map().keySet()) {
                    menu.add(str);
                }
                break;
            case R.id.econonmy_item_top_right:
                menu.setHeaderTitle(R.string.right);
                for (String str : Economy.getInstance().map().keySet()) {
                    menu.add(str);
                }
                break;
            case R.id.menu_element:
                menu.setHeaderTitle(R.string.economy_settings);
                getActivity().getMenuInflater().inflate(R.menu.economy_menu, menu);
                break;
        }
    }

    /**
     * Builds a dialog with one expandable group per chart series (two, or one when isFree). Every
     * group lists the full command list for the current unit system. Groups start on the stored
     * ids, or on the defaults "0#03" and "0#24", and OK applies and stores the picks.
     */
    private void createChartDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        ExpandableListView myList = new ExpandableListView(getContext());

        final DialogExpandableListAdapter dialogExpandableListAdapter
                = new DialogExpandableListAdapter(Economy.getInstance().getCommandList(isMetric));

        myList.setAdapter(dialogExpandableListAdapter);
        dialogExpandableListAdapter.setChecked(0, PreferenceManager.
                getDefaultSharedPreferences(getContext()).getString("economy_view_chart_0", "0#03"));
        if (!isFree)
            dialogExpandableListAdapter.setChecked(1, PreferenceManager.
                    getDefaultSharedPreferences(getContext()).getString("economy_view_chart_1", "0#24"));
        // The stored id is read from Economy.list(isMetric) at the same child position as the row
        // shown from getCommandList(isMetric). Collapsing the group brings the updated subtitle
        // back into view, and returning true marks the click as handled.
        myList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            parent.collapseGroup(groupPosition);
            return dialogExpandableListAdapter.setChecked(groupPosition,
                    Economy.getInstance().list(isMetric).get(childPosition));
        });
        myList.setGroupIndicator(null);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
            final List<String> result = dialogExpandableListAdapter.getChecked();
            String staticGraph1 = result.get(0);
            // In free mode the second series is null. SharedPreferences.putString with null
            // removes the key, so chart_1 and ECONOMY_VIEW_RIGHT are cleared below.
            String dinamicGraph1 = isFree ? null : result.get(1);
            setupGraph(staticGraph1, dinamicGraph1);
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putString("economy_view_chart_0", staticGraph1)
                    .putString(ECONOMY_VIEW_TOP, staticGraph1)
                    .putString("economy_view_chart_1", dinamicGraph1)
                    .putString(ECONOMY_VIEW_RIGHT, dinamicGraph1)
                    .apply();
            dialogInterface.dismiss();
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss());
        builder.setView(myList);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setupGraph(String staticGraph1, String dinamicGraph1) {
        // Only the full variant sets the chart's graph from Drawer.checkGraf; the chart is cleared
        // in either case.
        if (VariantsHelper.getCurrentVariant(getContext()).getIsFullEconomy())
            plot.setEconomyGraph(Drawer.checkGraf(staticGraph1, dinamicGraph1));
        plot.clearChart();
    }

    @Override
    public void onStart() {
        super.onStart();
        isMetric = BaseContext.isMetric();
        isFree = !VariantsHelper.getCurrentVariant().isFullEconomy();
        // The chart and slots are found in the activity's hierarchy, not the fragment's own view,
        // so they must be present in the host layout.
        plot = (Drawer) getActivity().findViewById(R.id.myDrawer);
        plot.setEcoMode(true);

        // Each view gets a context menu, and the click listeners below open it on a plain tap
        // instead of a long press.
        registerForContextMenu(getActivity().findViewById(R.id.menu_element));

        registerForContextMenu(getActivity().findViewById(R.id.econonmy_item_top));
        registerForContextMenu(getActivity().findViewById(R.id.myDrawer));
        registerForContextMenu(getActivity().findViewById(R.id.econonmy_item_top_left));
        registerForContextMenu(getActivity().findViewById(R.id.econonmy_item_top_right));


        getActivity().findViewById(R.id.menu_element).setOnClickListener(View::showContextMenu);

        getActivity().findViewById(R.id.econonmy_item_top).setOnClickListener(View::showContextMenu);
        getActivity().findViewById(R.id.econonmy_item_top_left).setOnClickListener(View::showContextMenu);
        getActivity().findViewById(R.id.econonmy_item_top_right).setOnClickListener(View::showContextMenu);

        plot.setOnClickListener(View::showContextMenu);


        int temp[] = {0, 1};
        int temp2[] = {0, 1};
        // The two-element arrays are passed to setData only in full mode, before initChart sets up
        // two series; free mode goes straight to one series.
        if (!isFree) {
            plot.setData(temp, temp2);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Hands the display's scaledDensity to the chart before initChart runs.
        plot.setDisplayMetrics(metrics.scaledDensity);
        plot.initChart(!isFree ? 2 : 1, false, 40.);
        if (isFree) {
            getActivity().findViewById(R.id.econonmy_item_top_left).setVisibility(View.GONE);
            getActivity().findViewById(R.id.econonmy_item_top_right).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Bitmaps are released on stop; the next onStart runs initChart again.
        plot.removeAllBitmap();
        super.onStop();
    }


    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void handleResult(OBDResponse obdResponse) {
        // Uses plot, which is set in onStart, so results should only arrive after the fragment has
        // started.
        economyPresenter.fillValues(getActivity(), obdResponse, plot);
    }

    /**
     * Each group is one chart series and all groups share the same children, the full command
     * list. groupSel holds the chosen command id per group. It has two entries, or one when isFree
     * was true at construction, and that size is the group count.
     */
    class DialogExpandableListAdapter extends BaseExpandableListAdapter {

        List<IDynamicBaseCMD> list;
        private final LayoutInflater inflater;
        private List<String> groupSel = new ArrayList<String>();

        public DialogExpandableListAdapter(List<IDynamicBaseCMD> list) {
            this.list = list;
            inflater = LayoutInflater.from(getContext());
            // Entries start as empty strings until setChecked stores a real id.
            groupSel.add(0, "");
            if (!isFree)
                groupSel.add(1, "");
        }

        /**
         * Copies the selections in group order, with one entry in free mode and two otherwise, so
         * the caller's result.get(1) is read only when not free.
         */
        public List<String> getChecked() {
            List<String> resultList = new ArrayList<>(2);
            resultList.add(groupSel.get(0));
            if (!isFree)
                resultList.add(groupSel.get(1));
            return resultList;
        }

        /**
         * groupPosition must be below groupSel's size, otherwise set throws
         * IndexOutOfBoundsException. notifyDataSetChanged redraws the group subtitle, and
         * returning true lets the child-click listener report the click as handled.
         */
        public boolean setChecked(int groupPosition, String cmdId) {
            this.groupSel.set(groupPosition, cmdId);
            notifyDataSetChanged();
            return true;
        }

        @Override
        public int getGroupCount() {
            return groupSel.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has the same number of children, the size of the shared command list.
            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Each group returns the whole shared list, since groups differ only in their
            // selection.
            return list;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v;
            // Reuses the recycled row when one is given, and inflates only otherwise.
            if (convertView != null)
                v = convertView;
            else
                v = inflater.inflate(R.layout.economy_exp_group_item, parent, false);
            if (groupPosition == 0) {
                ((TextView) v.findViewById(R.id.group_text)).
                        setText(R.string.base_chart);
                // The subtitle is the stored command's description, looked up in the current
                // session's storage. An unknown id (such as the initial empty string) is reported
                // to Firebase Crash, and the subtitle keeps whatever text the row view already
                // had.
                IDynamicBaseCMD cc = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION)
                        .getCmdById(groupSel.get(0));

                if (cc != null) {
                    String secondName = cc.getDesc();
                    ((TextView) v.findViewById(R.id.group_subtext)).
                            setText(secondName);
                } else {
                    FirebaseCrash.report(new Throwable("missing cmdID " + groupSel.get(0)));
                }
            } else if (!isFree) {
                ((TextView) v.findViewById(R.id.group_text)).
                        setText(R.string.dynamic_chart);
                IDynamicBaseCMD cc = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION)
                        .getCmdById(groupSel.get(1));
                if (cc != null) {
                    String secondName = cc.getDesc();
                    ((TextView) v.findViewById(R.id.group_subtext)).
                            setText(secondName);
                } else {
                    FirebaseCrash.report(new Throwable("missing cmdID " + groupSel.get(1)));
                }
            }

            // The arrow is drawn here by expanded state because setGroupIndicator(null) removed
            // the list's own indicator.
            final View expandedImage = v.findViewById(R.id.sample_activity_list_group_expanded_image);
            if (isExpanded) {
                expandedImage.setBackgroundResource(R.drawable.ic_find_previous_holo_dark);
            } else {
                expandedImage.setBackgroundResource(R.drawable.ic_find_next_holo_dark);
            }

            return v;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null)
                v = convertView;
            else
                v = inflater.inflate(R.layout.economy_exp_child_item, parent, false);
            IDynamicBaseCMD cc = list.get(childPosition);

            String description = cc.longDesc();
            String unit = cc.getUnit();
            // A null description or unit becomes an empty string, so a recycled row doesn't keep
            // text from its previous command.
            if (description == null) description = "";
            if (unit == null) unit = "";

            ((TextView) v.findViewById(R.id.child_text)).
                    setText(description);
            ((TextView) v.findViewById(R.id.child_subtext)).
                    setText(unit);

            return v;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void clearEconomyDB() {
        Activity activity = getActivity();
        // Does nothing when detached. Otherwise the cleaner job is reset before it starts, so it
        // runs from the beginning.
        if (activity != null) {
            CleanEconomizerActivity.CLEANER.reset();
            startClean();
        }
    }

    private void refreshEconomyDB() {
        Activity a = getActivity();
        // Same pattern as clearEconomyDB, applied to the synchronizer job.
        if (a != null) {
            CleanEconomizerActivity.SYNCHRONIZER.reset();
            startUpdating();
        }
    }

    private void startUpdating() {
        // Casts the host to BaseActivity, so a different host type fails here with
        // ClassCastException.
        CleanEconomizerActivity.SYNCHRONIZER.synchronize(getActivity(), new BaseActivityProgressListener((BaseActivity) getActivity()));
    }

    private void startClean() {
        CleanEconomizerActivity.CLEANER.synchronize(getActivity(), new BaseActivityProgressListener((BaseActivity) getActivity()));
    }
}
