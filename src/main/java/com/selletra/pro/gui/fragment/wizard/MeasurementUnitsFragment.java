/*
 * A wizard page that lets the user pick a unit system from a radio-style list and set two
 * checkboxes, then saves these choices in default shared preferences. onCreateView builds the list
 * from two parallel arrays: R.array.units holds the values that are stored, and R.array.unitnames
 * holds the labels that are shown, matched by index. onOpen restores the saved state into the
 * views, and onClose writes it back and calls BaseContext.updateMetric. Both use the adapter, the
 * units array and the checkboxes that onCreateView sets, so they need the view to exist first.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;

public class MeasurementUnitsFragment extends WizardFragment {

    /**
     * Preference keys that onClose writes and onOpen reads back.
     */
    public static final String
            UNITS = "units",
            LOCALIZE = "localize",
            UK_GALLON = "uk_gallon";

    private MyAdapter adapter;
    /**
     * These are stored values, not labels; the adapter's selected position indexes this array.
     */
    private String[] units;
    private CheckBox localizeCheckBox;
    private CheckBox gallonCheckBox;

    public static MeasurementUnitsFragment newInstance() {

        Bundle args = new Bundle();

        MeasurementUnitsFragment fragment = new MeasurementUnitsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arrays must have the same order and length, or units[adapter.getSelected()] in
        // onClose saves the wrong value or goes out of bounds.
        units = this.getResources().getStringArray(R.array.units);
        String unitNames[] = this.getResources().getStringArray(R.array.unitnames);
        adapter = new MyAdapter(getActivity(), unitNames);
        View view = inflater.inflate(R.layout.fragment_measurement_units, container, false);
        ListView listView = (ListView) view.findViewById(R.id.local_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only moves the radio mark; nothing is saved until onClose.
                adapter.setSelected(position);
            }
        });
        // Fixes the list height to fit every row, so the list shows all units at once.
        setListViewHeightBasedOnChildren(listView);
        localizeCheckBox = (CheckBox) view.findViewById(R.id.localize);
        gallonCheckBox = (CheckBox) view.findViewById(R.id.uk_gallon);
        // The whole row toggles the checkbox, so a tap anywhere on it counts, not only on the box.
        view.findViewById(R.id.localize_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localizeCheckBox.toggle();
            }
        });

        view.findViewById(R.id.gallon_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallonCheckBox.toggle();
            }
        });

        return view;
    }

    @Override
    public void onClose(boolean rotated) {
        super.onClose(rotated);
        // commit writes synchronously, so the values are stored before updateMetric is called.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean(LOCALIZE, localizeCheckBox.isChecked())
                .putBoolean(UK_GALLON, gallonCheckBox.isChecked())
                .putString(UNITS, units[adapter.getSelected()])
                .commit();

        BaseContext.updateMetric(getActivity());
    }

    @Override
    public void onOpen() {
        super.onOpen();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String v = sp.getString(UNITS, null);
        // A saved value selects its matching index; a value that matches no entry leaves the
        // current selection unchanged.
        if (v != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].equals(v)) {
                    adapter.setSelected(i);
                    break;
                }
            }
        } else {
            // With nothing saved yet, any language other than "en" (trimmed, case-insensitive)
            // preselects index 1, the kilometre/Celsius row: "de" selects 1, while " EN " keeps 0.
            String localization = sp.getString("localLanguage", "en");
            if (!localization.trim().equalsIgnoreCase("en")) {
                adapter.setSelected(1);
            }
        }
        // Both flags default to unchecked when no value is stored.
        gallonCheckBox.setChecked(sp.getBoolean(UK_GALLON, false));
        localizeCheckBox.setChecked(sp.getBoolean(LOCALIZE, false));
    }

    /**
     * Height is the row count times a fixed item height, plus one divider between each pair of
     * rows. For example, 2 rows of 48px with a 1px divider give 2*48 + 1*1 = 97px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.radio_button_list_item_height2);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (adapter.getCount() * itemHeight)
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Keeps a single selected index for radio-style rows. The main label comes from the array. Row
     * 0 always gets the mile, fahrenheit and halon strings joined by "; ", and every other row
     * gets kilometer, celsius and liter.
     */
    class MyAdapter extends ArrayAdapter<String> {
        private final Context context;
        int selected = 0;

        public MyAdapter(Context cont, String[] units) {
            super(cont, R.layout.radio_button_list_item2, R.id.text_lang, units);
            context = cont;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);
            TextView t = (TextView) row.findViewById(R.id.text_lang);
            t.setText(getItem(position));
            if (position == 0) {
                t = (TextView) row.findViewById(R.id.text_lang_secondary);
                t.setText(
                        MeasurementUnitsFragment.this.getResources().getString(R.string.mile)
                                + "; " + MeasurementUnitsFragment.this.getResources().getString(R.string.fahrenheit)
                                + "; " + MeasurementUnitsFragment.this.getResources().getString(R.string.halon)
                );
            } else {
                t = (TextView) row.findViewById(R.id.text_lang_secondary);
                t.setText(
                        MeasurementUnitsFragment.this.getResources().getString(R.string.kilometer)
                                + "; " + MeasurementUnitsFragment.this.getResources().getString(R.string.celsius)
                                + "; " + MeasurementUnitsFragment.this.getResources().getString(R.string.liter)
                );
            }

            RadioButton rad = (RadioButton) row.findViewById(R.id.rad_btn);
            // The check is set on every bind so recycled rows don't keep a stale mark.
            rad.setChecked(position == selected);
            return row;
        }

        public int getSelected() {
            return selected;
        }

        /**
         * pos is not range-checked. notifyDataSetChanged redraws the rows so that only the new
         * position shows as checked.
         */
        public void setSelected(int pos) {
            selected = pos;
            notifyDataSetChanged();
        }
    }
}
