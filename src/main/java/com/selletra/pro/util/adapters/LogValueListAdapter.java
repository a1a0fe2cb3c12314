/*
 * Shows one read-only row per active element of a recorded history file: its short name, an
 * approximate value, and the max and min values, each passed through unit conversion and printed
 * with at most two decimals. The constructor copies the elements into its own list in the order of
 * listActiveElementsId. getCount and getView read that list, not the ArrayAdapter's own storage,
 * which stays empty. Each row gets a color strip picked by its position, and every row reports
 * itself disabled, so taps do nothing.
 */
package com.selletra.pro.util.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.helper.history.HistoryFileDesc;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.galtania.chartbuilder.util.StyleCollector;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LogValueListAdapter extends ArrayAdapter<String> {
    /**
     * Rows to show, in the order the active ids were listed; getView leaves a row's fields
     * unfilled when its entry is null.
     */
    ArrayList<HistoryElement> elements = new ArrayList<>();
    Activity activity;
    /**
     * Version of the history file, passed to MetricsUnitConverter with every value shown.
     */
    private int fileVersion = 0;
    private String noDataText;


    public LogValueListAdapter(Activity activity, HistoryFileDesc otherElements, HistoryFileDesc desc) {
        // The super constructor gets no items, so getCount is overridden below to report the size
        // of elements instead.
        super(activity, R.layout.log_value_list_item);

        this.elements.clear();

        for (Integer id : otherElements.listActiveElementsId) {
            this.elements.add(otherElements.listElements.get(id));
        }

        sortElementsByItemID();

        this.activity = activity;
        this.fileVersion = otherElements.version;
        this.noDataText = this.activity.getString(R.string.no_data);
    }

    private void sortElementsByItemID() {
    }

    /**
     * Together with isEnabled, marks every row as not selectable, so the list draws no pressed
     * state and sends no item clicks.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflate
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.log_value_list_item, parent,
                    false);
        }

        HistoryElement currentElement = elements.get(position);

        if (currentElement != null) {
            // The strip color comes from StyleCollector by row position, so it follows the row
            // order rather than the element; the drawable must be a GradientDrawable or the cast
            // fails.
            ImageView left_color = (ImageView) view.findViewById(R.id.left_color);
            ((GradientDrawable) left_color.getDrawable()).setColor(StyleCollector.getColor(position));

            TextView item_name = (TextView) view.findViewById(R.id.log_list_item_name);
            item_name.setText(currentElement.getShortName());

            TextView item_aprox = (TextView) view.findViewById(R.id.log_list_item_aprox);
            item_aprox.setText(R.string.record_aprox_value);

            TextView item_aprox_value = (TextView) view.findViewById(R.id.log_list_item_aprox_values);
            item_aprox_value.setText(getValueForDisplay(currentElement.getAprox_value(), currentElement.getCmdID()));

            TextView item_max = (TextView) view.findViewById(R.id.log_list_item_max);
            item_max.setText(R.string.record_max_value);
            TextView item_max_value = (TextView) view.findViewById(R.id.log_list_item_max_values);

            // A max equal to Double.MIN_VALUE is treated as no recorded maximum, and the row shows
            // the no-data text instead of a number.
            if (currentElement.getMaxValue() != Double.MIN_VALUE)
                item_max_value.setText(getValueForDisplay(currentElement.getMaxValue(), currentElement.getCmdID()));
            else
                item_max_value.setText(this.noDataText);

            TextView item_min = (TextView) view.findViewById(R.id.log_list_item_min);
            item_min.setText(R.string.record_min_value);
            TextView item_min_value = (TextView) view.findViewById(R.id.log_list_item_min_values);
            // Likewise, Double.MAX_VALUE marks a minimum that was never recorded.
            if (currentElement.getMinValue() != Double.MAX_VALUE)
                item_min_value.setText(getValueForDisplay(currentElement.getMinValue(), currentElement.getCmdID()));
            else
                item_min_value.setText(this.noDataText);


            // The approximate value is hidden for command ids that hold '#' after the first
            // character, such as index 2 in "ab#c"; an id starting with '#' gives index 0 and
            // keeps it visible. Both branches set visibility because a recycled view may carry the
            // other state.
            if (currentElement.getCmdID().indexOf("#") > 0) {
                item_aprox_value.setVisibility(View.GONE);
                item_aprox.setVisibility(View.GONE);
            } else {
                item_aprox_value.setVisibility(View.VISIBLE);
                item_aprox.setVisibility(View.VISIBLE);
            }
        }
        // Rows are also made non-clickable and disabled at the view level, matching isEnabled.
        view.setClickable(false);
        view.setBackgroundColor(1);
        view.setEnabled(false);
        return view;
    }

    /**
     * Converts through MetricsUnitConverter unless the history activity's static fileDesc marks
     * the recording as from an electric car, in which case the raw value is kept; a null fileDesc
     * also converts. The pattern drops trailing zeros: 3.14159 gives "3.14" and 2.0 gives "2",
     * with the default locale's decimal separator.
     */
    private String getValueForDisplay(double value, String cmdId) {
        DecimalFormat df = new DecimalFormat("#.##");
        double result;
        if (OBDDataHistoryFragmentActivity.fileDesc != null) {
            if (OBDDataHistoryFragmentActivity.fileDesc.isElectroCar) {
                result = value;
            } else {
                result = MetricsUnitConverter.convert(value, cmdId, fileVersion);
            }
        } else {
            result = MetricsUnitConverter.convert(value, cmdId, fileVersion);
        }
        return df.format(result);
    }

    @Override
    public int getCount() {
        return this.elements.size();
    }

}
