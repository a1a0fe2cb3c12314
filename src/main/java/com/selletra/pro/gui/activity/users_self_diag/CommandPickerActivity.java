/*
 * Lets the user pick one command from the current session's stored commands and returns it to
 * CreateUSDItemActivity. The list is filled once in onCreate. Tapping a row packs the command's id
 * and description, plus the simple-command type, into an Intent. That Intent is set as the result
 * under the GET_CMD result code, and the screen closes.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.storageCommand.StorageCommand;

public class CommandPickerActivity extends LocalizedActivity {

    /**
     * Extras keys shared with CreateUSDItemActivity, which reads COMMAND_KEY and COMMAND_DESK back
     * in setCmd.
     */
    public static String COMMAND_KEY = "command";
    public static String COMMAND_DESK = "command_desk";
    public static String TYPE_KEY = "type";
    public static String TYPE_SIMPLE_COMMAND = "type_simple_command";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.command_picker);

        ListView listView = (ListView) findViewById(R.id.list_command);

        CommandAdapter arrayAdapter = new CommandAdapter(this, R.layout.simple_test);
        arrayAdapter.addAll(StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getListAllCmd());

        // GET_CMD is passed as the result code, not a request code, and the caller switches on
        // resultCode to recognise this reply.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent result = new Intent(CommandPickerActivity.this, CreateUSDItemActivity.class);
            IDynamicBaseCMD cmd = arrayAdapter.getItem(i);
            result.putExtra(COMMAND_KEY, cmd.getId());
            result.putExtra(COMMAND_DESK, cmd.getDesc());
            result.putExtra(TYPE_KEY, TYPE_SIMPLE_COMMAND);
            setResult(CreateUSDItemActivity.GET_CMD, result);
            finish();

        });

        listView.setAdapter(arrayAdapter);

    }

    class CommandAdapter extends ArrayAdapter<IDynamicBaseCMD> {

        public CommandAdapter(@LayoutRes Context context, int resource) {
            super(context, resource);

        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each row is inflated from command_picker_item and shows only the command's
            // description.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.command_picker_item,parent, false);
            TextView textView = (TextView) view.findViewById(R.id.command_picker_text);
            IDynamicBaseCMD cmd = getItem(position);
            textView.setText(cmd.getDesc());
            return view;
        }
    }

}
