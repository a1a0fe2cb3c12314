/*
 * Wizard step where the user picks a connection mode from a radio-button list and toggles the
 * checkbox stored as "isobdprotocol". The rows come from a string-array resource, cut by its last
 * two entries unless the fragment was created with IS_FULL_LIST true. onOpen selects a row from
 * the saved "connection_mode" preference, and onClose and onDetach write the selected row's value
 * from a second array back along with the checkbox. The list gets a fixed height computed from its
 * row count.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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

import com.selletra.pro.R;

public class ConnectionTypeFragment extends WizardFragment {
    private ListView listView;
    private MyAdapter adapter;
    private CheckBox checkBox;
    public static final String IS_FULL_LIST = "is_full_list";
    /**
     * Read from the arguments in onCreate; false hides the last two modes.
     */
    private boolean isFullList;

    public static ConnectionTypeFragment newInstance(boolean isFullList) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FULL_LIST, isFullList);

        ConnectionTypeFragment fragment = new ConnectionTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFullList = getArguments().getBoolean(IS_FULL_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_connection_type, container, false);

        listView = (ListView) view.findViewById(R.id.local_list);

        String[] arr = getResources().getStringArray(R.array.connection_mode_string);

        if (!isFullList) {

            // Keeps the first length minus 2 entries, e.g. 5 modes become 3; an array with fewer
            // than 2 entries would give a negative size and throw NegativeArraySizeException.
            String[] arrsub = new String[arr.length - 2];
            for (int i = 0; i < arrsub.length; i++) {
                arrsub[i] = arr[i];
            }
            arr = arrsub;
        }

        adapter = new MyAdapter(getActivity(), arr);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives only in the adapter until onClose or onDetach saves it.
                adapter.setSelected(position);
            }
        });
        setListViewHeightBasedOnChildren(listView);

        checkBox = (CheckBox) view.findViewById(R.id.OBDStore);
        // The whole row toggles the checkbox, not just the box itself.
        view.findViewById(R.id.obd_store_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });

        return view;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // The checkbox defaults to checked when nothing is stored.
        checkBox.setChecked(prefs.getBoolean("isobdprotocol", true));
        String connMode = prefs.getString("connection_mode", null);
        if (connMode != null) {
            // The stored value must parse as an integer; "0" selects row 1 and "1" selects row 0,
            // and other values are used directly as the row index, e.g. "3" selects row 3.
            Integer connModeInt = Integer.valueOf(connMode);
            if (connModeInt == 0) {
                connModeInt = 1;
            } else if (connModeInt == 1) {
                connModeInt = 0;
            }
            adapter.setSelected(connModeInt);
        } else {
            // Without a saved mode, a language other than English preselects row 0; English keeps
            // whatever row is already selected.
            String lang = prefs.getString("localLanguage", "en").trim();

            if (!lang.equalsIgnoreCase("en")) {
                adapter.setSelected(0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Saves the value at the selected position of the connection_mode array, so its entries
        // are matched to the displayed rows by position.
        String[] arr = getResources().getStringArray(R.array.connection_mode);
        String sPref = arr[adapter.getSelected()];
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        prefs.edit().putString("connection_mode", sPref).
                putBoolean("isobdprotocol", checkBox.isChecked()).commit();
    }

    @Override
    public void onClose(boolean isRotating) {
        super.onClose(isRotating);
        // Same save as onDetach, so the choice is stored when the step closes; commit writes
        // synchronously.
        String[] arr = getResources().getStringArray(R.array.connection_mode);
        String sPref = arr[adapter.getSelected()];
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        prefs.edit().putString("connection_mode", sPref).
                putBoolean("isobdprotocol", checkBox.isChecked()).commit();
    }


    /**
     * Fixes the height to item height times row count plus one divider between each pair of rows,
     * e.g. 48 px items, 3 rows and 1 px dividers give 48·3 + 1·2 = 146 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.radio_button_list_item_height);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = itemHeight * adapter.getCount() + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }


    class MyAdapter extends ArrayAdapter<String> {
        /**
         * Position of the checked row; starts at 0.
         */
        int selected = 0;
        private final Context context;

        public MyAdapter(Context context, String[] objects) {
            super(context, R.layout.radio_button_list_item1, R.id.text_lang, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and fills text_lang; the radio button is
            // checked only for the selected position.
            View tv = super.getView(position, convertView, parent);

            TextView textView = (TextView) tv.findViewById(R.id.text_lang);
            textView.setText(getItem(position));

            RadioButton rButton = (RadioButton) tv.findViewById(R.id.rad_btn);
            rButton.setChecked(position == selected);
            return tv;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            // notifyDataSetChanged redraws the rows so only the new position stays checked.
            this.selected = selected;
            notifyDataSetChanged();
        }

    }

}
