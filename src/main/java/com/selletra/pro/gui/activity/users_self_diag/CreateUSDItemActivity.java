/*
 * Screen for building one self-diagnosis item from a command, a condition, a check frequency,
 * actions and a name, gathered into a new USDSimpleCommandItem. The command comes from
 * CommandPickerActivity via onActivityResult, the condition from an in-place dialog, and actions
 * from ActionPickerActivity. onSaveClick validates each field and marks any missing one with
 * fillWarning. Only when every check passed does it store the item through USDStorage and close
 * the screen.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.users_self_diag.actions.ActionPickerActivity;
import com.selletra.pro.gui.activity.users_self_diag.actions.USDAction;
import com.selletra.pro.gui.activity.users_self_diag.conditions.USDCondition;
import com.selletra.pro.gui.activity.users_self_diag.conditions.USDConditionEquals;
import com.selletra.pro.gui.activity.users_self_diag.conditions.USDConditionLess;
import com.selletra.pro.gui.activity.users_self_diag.conditions.USDConditionMore;
import com.selletra.pro.storageCommand.StorageCommand;

import java.util.ArrayList;
import java.util.List;

public class CreateUSDItemActivity extends LocalizedActivity {

    /**
     * These codes serve as request codes when launching the pickers and as result codes when a
     * picker replies.
     */
    public static final int GET_CMD = 10001;
    public static final int GET_CONDITION = 10002;
    public static final int GET_ACTION = 10003;

    private TextView name;
    private TextView command;
    private TextView condition;
    private Spinner frequency;
    private ViewGroup actions;
    private View save;
    private View addAction;
    private USDItem diagItem;
    /**
     * Cleared by fillWarning; onSaveClick resets it to true before validating.
     */
    boolean isDone = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode because CommandPickerActivity returns GET_CMD as its result
        // code; any other result, including a cancel, is ignored.
        switch (resultCode) {
            case GET_CMD:
                setCmd(data.getExtras());
                break;
            case GET_CONDITION:
                setCondition(data.getExtras());
                break;
            case GET_ACTION:
                addAction(data.getExtras());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_command_item);

        // A fresh item is created for each screen, and setCmd, the condition dialog and
        // onSaveClick all write into it.
        diagItem = new USDSimpleCommandItem();

        save = findViewById(R.id.usd_save);
        addAction = findViewById(R.id.usd_action_add);
        frequency = (Spinner) findViewById(R.id.frequency);
        actions = (ViewGroup) findViewById(R.id.usd_action_list);
        name = (TextView) findViewById(R.id.volumeEditText);
        command = (TextView) findViewById(R.id.usd_command);
        condition = (TextView) findViewById(R.id.usd_condition);

        command.setOnClickListener(view ->
                startActivityForResult(new Intent(CreateUSDItemActivity.this, CommandPickerActivity.class), GET_CMD)
        );
        save.setOnClickListener(view ->
                onSaveClick()
        );
        addAction.setOnClickListener(view -> startActivityForResult(new Intent(CreateUSDItemActivity.this, ActionPickerActivity.class), GET_ACTION));
        condition.setOnClickListener(view -> createConditionDialog());
    }

    private void createConditionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("");
        View dialogAddCondition = getLayoutInflater().inflate(R.layout.dialog_condition, null);
        dialog.setView(dialogAddCondition);

        Spinner conditionType = (Spinner) dialogAddCondition.findViewById(R.id.dialog_condition_type);
        TextView conditionValue = (TextView) dialogAddCondition.findViewById(R.id.dialog_condition_value);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(dialogAddCondition.getContext(), R.layout.spinner_item_dialog);
        arrayAdapter.add("More then");
        arrayAdapter.add("Less then");
        arrayAdapter.add("Equal");

        conditionType.setAdapter(arrayAdapter);

        // Spinner positions map to condition classes in the order the labels were added: 0 More, 1
        // Less, 2 Equal. For example, choosing "Less then" with text 40 creates
        // USDConditionLess(40).
        dialog.setPositiveButton(R.string.ok, (dialog1, id) -> {
            // Non-integer text makes parseInt throw. The user is told, the dialog closes and the
            // item keeps its previous condition.
            try {
                int value = Integer.parseInt(conditionValue.getText().toString());
                int selectedType = conditionType.getSelectedItemPosition();
                USDCondition condition = null;

                if (selectedType == 0) {
                    condition = new USDConditionMore(value);
                } else if (selectedType == 1) {
                    condition = new USDConditionLess(value);
                } else if (selectedType == 2) {
                    condition = new USDConditionEquals(value);
                }

                if (condition != null) {
                    diagItem.setCondition(condition);
                    this.condition.setText(condition.toString());
                    this.condition.setTag(condition);
                }

            } catch (Exception e) {
                Toast.makeText(this, R.string.err_invalid_number_format, Toast.LENGTH_SHORT).show();
            }

        });

        dialog.setNegativeButton(R.string.cancel, (dialog1, id) -> {
            dialog1.dismiss();
        });

        dialog.create().show();
    }

    /**
     * Every failed check calls this and all checks still run, so the flag covers every field and
     * focus ends on the last failing view.
     */
    private void fillWarning(View view) {
        isDone = false;
        view.requestFocus();
    }

    private void onSave() {
        USDStorage.getInstance().addItem(this, diagItem);
        finish();
    }

    private void saveItemOnStorage(String savedStr) {

    }

    /**
     * Reads the id and description sent by CommandPickerActivity and resolves the id against the
     * current session's commands.
     */
    public void setCmd(Bundle cmd) {
        String cmdID = cmd.getString(CommandPickerActivity.COMMAND_KEY);
        String cmdName = cmd.getString(CommandPickerActivity.COMMAND_DESK);
        diagItem.setCommand(StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(cmdID));
        this.command.setText(cmdName);
    }

    public void setCondition(Bundle condition) {

    }

    /**
     * Appends the action that ActionPickerActivity returned to the list kept in the action list
     * view's tag, which onSaveClick reads, and shows it as a row.
     */
    public void addAction(Bundle action) {
        List<USDAction> list = actions.getTag() instanceof List ? (List<USDAction>) actions.getTag() : new ArrayList<USDAction>();
        list.add((USDAction) action.getSerializable(ActionPickerActivity.COMMAND_KEY));
        actions.setTag(list);
        TextView row = new TextView(this);
        row.setText(action.getString(ActionPickerActivity.TYPE_KEY));
        actions.addView(row);
    }

    private void onSaveClick() {
        isDone = true;
        if (name.getText().toString().length() != 0) {
            diagItem.setName(name.getText().toString());
        } else {
            fillWarning(name);
        }

        if (diagItem.getCommand() == null) {
            fillWarning(this.command);
        }

        // Actions are read from the list view's tag, not from diagItem. A missing tag and an empty
        // list both count as a failed check.
        Object actions = this.actions.getTag();

        if (actions instanceof List) {
            List<USDAction> actionItems = (List<USDAction>) actions;
            if (actionItems.size() < 1) {
                fillWarning(this.actions);
            } else {
                diagItem.setActions(actionItems);
            }

        } else {
            fillWarning(this.actions);
        }

        // The condition is likewise taken from the condition view's tag, and anything that is not
        // a USDCondition fails the check.
        Object condition = this.condition.getTag();

        if (condition instanceof USDCondition) {
            diagItem.setCondition((USDCondition) condition);
        } else {
            fillWarning(this.condition);
        }
        // Spinner position maps to tens of seconds: position 0 gives 10000 ms, and position 2
        // gives (2 + 1) * 10 * 1000 = 30000 ms.
        int selectedFreq = frequency.getSelectedItemPosition();
        int frequency = (selectedFreq + 1) * 10 * 1000;
        diagItem.setFrequency(frequency);

        // The item is partly filled even when a check fails, but it is stored only if every check
        // passed.
        if (isDone) {
            onSave();
        }

    }

}
