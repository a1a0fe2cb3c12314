/*
 * Lets the user pick an action type in a spinner and browse that type's actions in a list that
 * ends with an extra row. The spinner is filled with the types a USDSimpleCommandItem reports.
 * Selecting a type passes it to ActionAdapter and redraws the list. Tapping the extra row opens an
 * editor, and only the sound type opens a screen; a sound action is returned once a tone is
 * confirmed there. For the save and layout types the extra row shows a locked view instead of the
 * add button.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.users_self_diag.CreateUSDItemActivity;
import com.selletra.pro.gui.activity.users_self_diag.USDItem;
import com.selletra.pro.gui.activity.users_self_diag.USDSimpleCommandItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionPickerActivity extends LocalizedActivity {

    public static String COMMAND_KEY = "command";
    public static String TYPE_KEY = "type";

    public static String TYPE_SIMPLE_COMMAND = "type_simple_command";


    private Spinner actionType;
    private ListView actionList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_picker);
        actionType = (Spinner) findViewById(R.id.action_type);
        actionList = (ListView) findViewById(R.id.actionList);
        // Spinner rows show each type's localised text from getString instead of the enum's
        // toString.
        final ArrayAdapter<USDItem.ActionsType> adapterType = new ArrayAdapter<USDItem.ActionsType>(this, R.layout.spinner_item_dialog) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setText(getItem(position).getString(v.getContext()));
                return v;
            }
        };
        adapterType.addAll(new USDSimpleCommandItem().getActionTypeList());

        final ActionAdapter actionAdapter = new ActionAdapter(this, 0);
        // Preselects the first type so the list has rows before the spinner reports a selection.
        // This needs the type list to be non-empty.
        actionAdapter.setSelected(adapterType.getItem(0));

        actionList.setAdapter(actionAdapter);
        actionType.setAdapter(adapterType);
        actionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                actionAdapter.setSelected(adapterType.getItem(position));
                // Needed because both the row count and the rows depend on the selected type.
                actionAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        actionList.setOnItemClickListener((parent, view, position, id) -> {

            // the "add" row was clicked
            if (actionAdapter.getItem(position) == null) {

                // Only the null add row reaches this point. Types other than SOUND do nothing.
                switch (actionAdapter.getSelected()) {

                    case SOUND:
                        createNewSoundAction();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void createNewSaveAction(){
        Intent intent = new Intent(this, SaveActivity.class);
        startActivity(intent);
    }

    private void createNewLayoutAction(){
        Intent intent = new Intent(this, LayoutActivity.class);
        startActivity(intent);
    }

    private void createNewSoundAction(){
        Intent intent = new Intent(this, SoundActivity.class);
        startActivityForResult(intent, CreateUSDItemActivity.GET_ACTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SoundActivity confirmed its tone: the sound action with that tone and its type's name go
        // back to CreateUSDItemActivity under GET_ACTION.
        if (resultCode == RESULT_OK) {
            USDActionSound sound = new USDActionSound();
            sound.setBundle(data.getExtras());
            setResult(CreateUSDItemActivity.GET_ACTION, new Intent().putExtra(COMMAND_KEY, sound)
                    .putExtra(TYPE_KEY, USDItem.ActionsType.SOUND.getString(this)));
            finish();
        }
    }


    /**
     * Builds its rows from actionsByType for the selected type rather than from the ArrayAdapter's
     * own storage. That is why getItem and getCount are both overridden, and they must stay
     * consistent with each other.
     */
    class ActionAdapter extends ArrayAdapter<USDAction> {

        private USDItem.ActionsType selected;
        private Map<Integer, List<USDAction>> actionsByType = new HashMap<>();

        ActionAdapter(@LayoutRes Context context, int resource) {
            super(context, resource);

            actionsByType = new HashMap<>();
        }

        public USDItem.ActionsType getSelected() {
            return selected;
        }

        @Nullable
        @Override
        public USDAction getItem(int position) {
            // Any position past the end of the type's list returns null, and that includes the
            // extra last row.
            return (actionsByType.get(selected) != null && actionsByType.get(selected).size() > position) ? actionsByType.get(selected).get(position) : null;
        }

        /**
         * For example, with two actions the count is 3, and position 2 gives null, which draws the
         * add row. With no list for the type the count is 1, and with no type selected it is 0.
         */
        @Override
        public int getCount() {

            // one extra row for the "add" item
            return (selected == null) ? 0 : ((actionsByType.get(selected) == null) ? 1 : actionsByType.get(selected).size() + 1);
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            USDAction action = getItem(position);
            View view;
            if (action == null) {

                // The null row is drawn as a locked view for SAVE and LAYOUT and as the add button
                // for all other types.
                if(selected == USDItem.ActionsType.SAVE){

                    view = getLockedView(parent);

                }else if(selected == USDItem.ActionsType.LAYOUT){

                    view = getLockedView_2(parent);

                }else {

                    view = getViewAdd(parent);
                }
            } else {
                // Inflates a new row on every call and ignores convertView. The label is the
                // action's toString.
                view = LayoutInflater.from(getContext()).inflate(R.layout.command_picker_item, parent, false);
                TextView tv = (TextView) view.findViewById(R.id.command_picker_text);
                tv.setText(action.toString());
            }
            return view;
        }


        private View getLockedView(ViewGroup parent){


            return LayoutInflater.from(getContext()).inflate(R.layout.cooming_soon, parent, false);

        }

        private View getLockedView_2(ViewGroup parent){


            return LayoutInflater.from(getContext()).inflate(R.layout.cooming_soon_2, parent, false);

        }

        public void setSelected(USDItem.ActionsType selected) {
            this.selected = selected;
        }


        View getViewAdd(ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(R.layout.add_item, parent, false);

        }
    }

}
