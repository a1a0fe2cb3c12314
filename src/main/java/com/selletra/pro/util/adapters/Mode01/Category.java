/*
 * Groups the Mode01 list into fixed categories. Each category holds a mutable list of items, a
 * label resource, an enabled flag and the ItemRunner that runs its items; the flags of RECORD and
 * COMBY are read from the current variant when the enum is loaded. Callers fill the lists through
 * addElement and empty them through clear. Group positions count only non-empty categories, so
 * getCount and getByPosition must see the same list contents. startItem and secondaryAction turn a
 * group and child position into a call on the matching runner.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.content.Intent;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.sensors.DynamicBaseGPS;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.gui.activity.EconomyActivity;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.adapters.WidgetItem;

import java.util.ArrayList;
import java.util.List;

public enum Category {
        RECORD(R.string.record, VariantsHelper.getCurrentVariant().isHaveRecords(), null, new SingleCmd()),
        POPULAR(R.string.popular, true, null, new SingleCmd()),
        WIDGET(R.string.widget, true, null, new Widget()),
        FUEL(R.string.fuel, true, SupportFuelEconomy.class, new SingleCmd()),
        COMBY(R.string.comby, VariantsHelper.getCurrentVariant().isHaveComby(), null, new CombinedCmd()),
        CUSTOM(R.string.custom, true, null, new SingleCmd()),
        BASE(R.string.base, true, null, new SingleCmd()),
        GPS(R.string.gps, true, DynamicBaseGPS.class, new SingleCmd())
        ;

    /**
     * Enum constants are single shared instances, so this list is shared by every caller until
     * clear empties it.
     */
    List<Mode01ListItem> list = new ArrayList<>();



    int nameResource;
    boolean isEnabled;
    public Class clazz;

    ItemRunner itemRunner;

    Category(int nameResource, boolean isEnabled, Class clazz, ItemRunner itemRundner) {
        this.nameResource = nameResource;
        this.isEnabled = isEnabled;
        this.clazz = clazz;
        this.itemRunner = itemRundner;

    }

    public static void clear() {
        for (Category category : Category.values()) {
            category.list.clear();
        }
    }

    /**
     * A null category clears every list; otherwise only the list of the matching category is
     * emptied.
     */
    public static void clear(Category category) {
        for (Category item : Category.values()) {
            if (category == null || category.equals(item)) {
                item.list.clear();
            }
        }
    }

    public int getNameResource() {
        return nameResource;
    }

    /**
     * Counts only categories with a non-empty list, matching the numbering that getByPosition
     * uses.
     */
    static int getCount() {
        int i = 0;
        for (Category item : Category.values()) {
            if (item.list.size() > 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * Example: with RECORD empty and POPULAR and WIDGET filled, the first non-empty category
     * raises i from -1 to 0, so position 0 gives POPULAR and position 1 gives WIDGET. A position
     * past the last non-empty category falls back to BASE.
     */
    static Category getByPosition(int position) {
        // position counts only non-empty categories
        int i = -1;
        for (Category item : Category.values()) {
            if (item.list.size() > 0) {
                i++;
            }

            if (i == position) {
                return item;
            }
        }

        return BASE;
    }

    public static void startItem(int group, int child, BaseActivity context) {
        Category current = getByPosition(group);
        // The last child of COMBY and of WIDGET calls the runner's secondary action with a null
        // item. For CombinedCmd a null item opens the combination editor with no name.
        if (current.equals(COMBY) && current.getList().size() - 1 == child) {
            COMBY.itemRunner.secondaryAction(null, context);
        } else if (current.equals(WIDGET) && current.getList().size() - 1 == child){
            WIDGET.itemRunner.secondaryAction(null, context);
        } else if (current.equals(RECORD)) {
            // RECORD items are run by name. A combined recording named economy opens
            // EconomyActivity, other combined ones go through COMBY's runner, and the rest use
            // RECORD's own runner. When the variant lacks records, a paid-functionality dialog is
            // shown instead.
            if (RECORD.isEnabled) {
                // there is comby name or recording name only
                if (current.getList().get(child).subscriberForRecording.isCombined()) {

                    if (current.getList().get(child).subscriberForRecording.getName().equals("economy")) {
                        Intent intent = new Intent(context, EconomyActivity.class);
                        context.startActivity(intent);

                    } else {

                        COMBY.itemRunner.startItem(current.getList().get(child).subscriberForRecording.getName(), context);
                    }
                } else {
                    current.itemRunner.startItem(current.getList().get(child).subscriberForRecording.getName(), context);
                }
            } else {
                AboutDialog ad = new AboutDialog(context, "", AboutDialog.Type.PAID_FUNCTIONALITY);
                ad.show();
            }
        } else {
            current.itemRunner.startItem(current.getList().get(child), context);
        }
    }

    /**
     * Returns true only when the action was handled. Any COMBY child except the last one opens
     * that combination in the editor, and WIDGET children from index 2 onward go to the widget
     * runner.
     */
    static boolean secondaryAction(int group, int child, BaseActivity context) {
        boolean result = false;
        Category current = getByPosition(group);
        if (current.equals(COMBY) && current.getList().size() - 1 != child) {
            COMBY.itemRunner.secondaryAction(current.getList().get(child), context);
            result = true;
        } else if (current.equals(WIDGET) && child > 1){
            WIDGET.itemRunner.secondaryAction(current.getList().get(child), context);
            result = true;
        }
        return result;
    }

    /**
     * Each overload wraps its element in a Mode01ListItem and appends it, so the order of calls
     * sets the order within the category.
     */
    void addElement(IDynamicBaseCMD element) {
        list.add(new Mode01ListItem(element));
    }

    void addElement(WidgetItem element) {
        list.add(new Mode01ListItem(element));
    }

    void addElement(String element) {
        list.add(new Mode01ListItem(element));
    }

    void addElement(Journal.SubscriberForRecording element) {
        list.add(new Mode01ListItem(element));
    }

    List<Mode01ListItem> getList() {
        return list;
    }

}
