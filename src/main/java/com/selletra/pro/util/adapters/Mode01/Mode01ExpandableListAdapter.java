/*
 * Backs an expandable list whose groups and rows are read from the static Category groups, not
 * from fields of the adapter. The constructor calls Category.clear() and fills the popular, base,
 * fuel, GPS and custom groups once. onResume refills the recording, combined-command and widget
 * groups, refreshes the list and binds the Journal service; onPause unbinds it, so the host must
 * call the two in pairs. Row clicks and long clicks go to Category by position, and the recording
 * toggle on a row sends bind or unbind messages to Journal through the messenger this binding
 * provides.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.external.ExternalVirtualCommand;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.car.CarUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Mode01ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Activity used to inflate rows, read preferences, bind the service and start items; the
     * adapter holds it for as long as the adapter lives.
     */
    BaseActivity context;

    /**
     * Set only while Journal is connected through journalConnection, and null otherwise. The
     * recording toggle passes this value to MessengerIO.sendMsg.
     */
    private Messenger journalMessenger;

    /**
     * Category groups are static shared state, so they are cleared before fillPopularAndBase
     * appends to them. RECORD, COMBY and WIDGET stay unfilled until onResume runs.
     */
    public Mode01ExpandableListAdapter(List<IDynamicBaseCMD> data, BaseActivity context) {
        this.context = context;
        Category.clear();
        fillPopularAndBase(data);
    }

    /**
     * Must follow a matching onResume, because onResume is the only place the Journal service is
     * bound.
     */
    public void onPause() {
        context.unbindService(journalConnection);
    }

    /**
     * Under the HAYNES variant the recording and combined-command groups are not refilled and keep
     * their earlier content, while the widget group is rebuilt in every variant. The list is
     * refreshed before binding, so a toggle tapped right after resume can still see a null
     * journalMessenger until onServiceConnected runs.
     */
    public void onResume() {
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            fillActive();
            fillCombyCmd();
        }
        fillWidget();
        notifyDataSetChanged();
        context.bindService(new Intent(context, Journal.class), journalConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps journalMessenger in step with the binding made in onResume.
     */
    private final ServiceConnection journalConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            journalMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            journalMessenger = new Messenger(service);
        }
    };

    @Override
    public int getGroupCount() {
        // Counts are read live from Category, so a refill in onResume shows up after
        // notifyDataSetChanged.
        return Category.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return  Category.getByPosition(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Category.getByPosition(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Category.getByPosition(groupPosition).getList().get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list view cannot track an
        // item's identity across a refill.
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

    /**
     * Reuses convertView when given. Group headers hide the secondary text and show the previous
     * or next arrow depending on isExpanded.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(context,
                    R.layout.start_activity_list, null);
        }

        ImageView expandedImage = (ImageView) rowView
                .findViewById(R.id.expanded_image);

        rowView.findViewById(R.id.secondary_text).setVisibility(View.GONE);

        TextView mainText = (TextView) rowView.findViewById(R.id.main_text);
        mainText.setText(Category.getByPosition(groupPosition).getNameResource());

        expandedImage.setVisibility(View.VISIBLE);
        if (isExpanded) {
            expandedImage.setImageResource(R.drawable.ic_find_previous_holo_dark);
        } else {
            expandedImage.setImageResource(R.drawable.ic_find_next_holo_dark);
        }

        return rowView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = View.inflate(context, R.layout.mode_01_exp_child_item,
                    null);
        }


        final Mode01ListItem item = Category.getByPosition(groupPosition).getList().get(childPosition);

        TextView mainText = (TextView) rowView.findViewById(R.id.child_main_text);
        mainText.setText(item.getText());

        TextView secondaryText = (TextView) rowView.findViewById(R.id.child_secondary_text);
        secondaryText.setText(item.getSubText());

        // The right-hand image is a recording toggle only for subscriber rows when the current
        // variant has records. Every other row shows the item's static icon.
        if (item.subscriberForRecording != null && VariantsHelper.getCurrentVariant().isHaveRecords()) {
            final Journal.SubscriberForRecording rec = item.subscriberForRecording;
            ((ImageView) rowView.findViewById(R.id.child_expanded_image)).setImageResource(item.getResource(rec.isEnable));
            rowView.findViewById(R.id.child_expanded_image).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shared subscriber's flag is flipped first, so the new icon and the
                    // BIND/UNBIND choice both use the new state. The bundle gives Journal the file
                    // type, name, command ids and combined flag.
                    rec.isEnable = !rec.isEnable;
                    Bundle lBundle = new Bundle();
                    lBundle.putSerializable("fileType", Journal.FileType.getEnumByDir(rec.getType()));
                    lBundle.putString("strNameCommands", rec.getName());
                    lBundle.putStringArrayList("strListCommands", rec.getList());
                    lBundle.putBoolean("isCombine", rec.isCombined());

                    // set switch image
                    ((ImageView) v.findViewById(R.id.child_expanded_image)).setImageResource(item.getResource(rec.isEnable));
                    if (rec.isEnable) {
                        MessengerIO.sendMsg(context, journalMessenger, null, Journal.Instruction.BIND.getValue(), lBundle);
                    } else {
                        MessengerIO.sendMsg(context, journalMessenger, null, Journal.Instruction.UNBIND.getValue(), lBundle);
                    }
                }
            });


        } else {
            // Clearing the listener matters because convertView may be a recycled recording row
            // that still holds a toggle listener.
            rowView.findViewById(R.id.child_expanded_image).setOnClickListener(null);
            ((ImageView) rowView.findViewById(R.id.child_expanded_image)).setImageResource(item.getResource());
        }


        if (item.iDynamicBaseCMD != null) {
        }

        // The listeners capture positions, not the item, so Category looks up whatever row sits at
        // that position at click time.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Category.startItem(groupPosition, childPosition, context);
                }
            }
        });
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return Category.secondaryAction(groupPosition, childPosition, context);
            }
        });

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Orders keys by their mapped value, largest first: with base {a=5, b=3}, compare(a, b)
     * returns -1, so a comes first.
     */
    private class ValueComparator implements Comparator<String> {
        Map<String, Integer> base;

        ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        @Override
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Rebuilds RECORD from Journal's current subscribers, and does nothing more when the
     * connection mode is "4". The economy subscriber is built so it can be compared: if an equal
     * subscriber is already listed, it is not added twice. Otherwise it is appended only while
     * Economy is enabled.
     */
    private void fillActive() {
        Category.RECORD.getList().clear();
        boolean isAddedEco = false;
        if (!"4".equals(ConnectionContext.getConnectionContext().getMode())) {
            if (VariantsHelper.getCurrentVariant().isHaveRecords()) {
                Journal.SubscriberForRecording eco = new Journal.SubscriberForRecording(Economy
                        .getInstance().list(null), Journal.FileType.ECONOMY.getBaseDir(),
                        "economy", true, false);
                for (Journal.SubscriberForRecording item : Journal.getSubscribers()) {
                    if (eco.equals(item)) {
                        isAddedEco = true;
                    }
                    Category.RECORD.addElement(item);
                }
                if (!isAddedEco && Economy.getInstance().isEnable()) { // добавляем найсеирсованую эко
                    Category.RECORD.addElement(eco);
                }
            } else {
                // Variants without records get one placeholder string row instead of subscribers.
                Category.RECORD.addElement("only for full version"); // DUMMY
            }
        }

    }

    private void fillPopularAndBase(List<IDynamicBaseCMD> commands) {
        // A car id of 0 is treated as car 1. If that car has no favorites, every preference key
        // starting with "popular:" is moved into the database and removed from preferences. For
        // example, "popular:abc" with value 7 becomes favorite "abc" with count 7. Defaults are
        // written only if that migration still leaves no favorites.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long carId = CarUtils.getCurrentCarId();
        if (carId == 0) {
            carId = 1;
        }
        if (DBInterface.getCountOfFavCommands(context, carId) == 0) {
            SharedPreferences.Editor editor = pref.edit();
            for (String key : pref.getAll().keySet()) {
                if (key.startsWith("popular:")) {
                    DBInterface.insertFavCommand(context, key.substring("popular:".length()), null, 1, carId, 0, pref.getInt(key, 0));
                    editor.remove(key);
                }
            }
            editor.apply();
            if (DBInterface.getCountOfFavCommands(context, carId) == 0) {
                DBInterface.fillFavCommandDefValuesV2(context, carId);
            }
        }
        // POPULAR takes matching commands in the iteration order of the map returned by
        // DBInterface. The limit check runs after each favorite entry, and the loop stops once
        // more than nine commands have been added.
        Map<String, Integer> sorted_map = DBInterface.getMapOfFavCommands(context, carId);
        int popularCount = 0; //counter for limit
        for (Map.Entry<String, Integer> entry : sorted_map.entrySet()) {
            for (IDynamicBaseCMD item : commands) { //find
                if (entry.getKey().equals(item.getId())) {
                    Category.POPULAR.addElement(item);
                    popularCount++;
                }
            }
            if (popularCount > 9) //breaker
                break;
        }
        // A command can land in at most one of FUEL, GPS or CUSTOM, and also in BASE. FUEL needs
        // isSupported, and CUSTOM matches the exact ExternalVirtualCommand class, not its
        // subclasses.
        for (IDynamicBaseCMD item : commands) {
            if (Category.FUEL.clazz. //count FUEL
                    isInstance(item)) {
                if (item.isSupported()) {
                    Category.FUEL.addElement(item);
                }
            } else if (Category.GPS.clazz.
                    isInstance(item)) {
                Category.GPS.addElement(item);
            } else if (item.getClass().equals(ExternalVirtualCommand.class)) {
                Category.CUSTOM.addElement(item);
            }

            // With an external ECU connection, commands join BASE only when OBD is enabled in
            // preferences.
            if (ConnectionContext.getConnectionContext().getEcuConnType() != EcuConnectionType.EXTERNAL) {
                Category.BASE.addElement(item);
            } else {
                if (SharedPreferencesManager.isEnableOBD(context)) {
                    Category.BASE.addElement(item);
                }
            }

        }

    }

    /**
     * Rebuilds COMBY from the saved combined commands, then appends one last row: the add label
     * when the group is enabled, a placeholder otherwise.
     */
    private void fillCombyCmd() {
        Category.COMBY.getList().clear();
        for (String item : CombinedCmd.getList(context)) {
            Category.COMBY.addElement(item);
        }
        if (Category.COMBY.isEnabled) {
            Category.COMBY.addElement(context.getString(R.string.conf_obd_combins_add));
        } else {
            Category.COMBY.addElement("only for full version"); // DUMMY
        }
    }

    private void fillWidget() {
        Category.WIDGET.getList().clear();
        for (WidgetItem item : Widget.getList(context)) {
            Category.WIDGET.addElement(item);
        }
        // The widget group always ends with the same add label, after every widget that
        // Widget.getList returns.
        Category.WIDGET.addElement(context.getString(R.string.conf_obd_combins_add));
    }


}
