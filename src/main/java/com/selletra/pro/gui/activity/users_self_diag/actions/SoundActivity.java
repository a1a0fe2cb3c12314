/*
 * Screen for setting up a sound action. Tapping the action type view opens a dialog that lists the
 * tones in USDActionSound.soundID. Tapping a row plays its tone and records it in selectedID. OK
 * copies that choice into savedID and returns its tone to the action picker, while Cancel leaves
 * savedID as it was. A row is highlighted when it is the pending choice, or when no pending choice
 * exists and it is the saved one.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;

public class SoundActivity extends LocalizedActivity {

    View actionType;

    /**
     * -1 means nothing is chosen. selectedID is the choice inside the open dialog, and savedID is
     * the one confirmed with OK.
     */
    int selectedID = -1;
    int savedID = -1;
    private int colorOrg = 0;
    private int colorSelected = 863467383;

    /**
     * A single generator for the whole activity at volume MAX_VOLUME on its 0 to 100 scale, so each new
     * tap can stop the previous preview.
     */
    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound);

        actionType = findViewById(R.id.action_type);
        actionType.setOnClickListener( v -> {createSelectTypeDialog();});

    }

    @Override
    protected void onDestroy() {
        toneG.release();
        super.onDestroy();
    }


    private void createSelectTypeDialog() {

        // Reset so that reopening the dialog highlights only the saved tone until a new row is
        // tapped.
        selectedID = -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");

        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, R.layout.spinner_item_dialog) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                // A fresh row is inflated each time, so a highlight never carries over to a reused
                // view.
                View row = getLayoutInflater().inflate(R.layout.spinner_item_dialog, parent, false);

                // highlight the current selection, otherwise the saved one
                if (selectedID >= 0 && position == selectedID) {

                    row.setBackgroundColor(colorSelected);

                } else if (selectedID < 0 && savedID >= 0 && position == savedID) {

                    row.setBackgroundColor(colorSelected);
                }

                TextView text = (TextView) row.findViewById(android.R.id.text1);
                // The label shows the row index, not the tone id.
                text.setText("text " + position);

                return row;
            }


        };

        adapter.addAll(USDActionSound.soundID);



        // The empty listener still makes the builder show the adapter as a list.
        builder.setAdapter(adapter, (dialogInterface, i) -> {});
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.ok,(dialog,id)->{

            // Only a tap made in this dialog changes savedID. OK with nothing tapped keeps the old
            // value, and with no tone chosen at all the screen stays open.
            if(selectedID >= 0) savedID = selectedID;
            dialog.dismiss();
            if (savedID >= 0) {
                setResult(RESULT_OK, new Intent().putExtra(USDActionSound.TONE_KEY, USDActionSound.soundID[savedID]));
                finish();
            }

        });
        AlertDialog ad = builder.create();
        // Replacing the list's click listener after create() replaces the dialog's own handling. A
        // tap then previews a tone and keeps the dialog open.
        ad.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private View previousView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedID = position;
                adapter.notifyDataSetChanged();
                // Only the previously tapped row loses its highlight, and it gets colorOrg back.
                if(previousView != null) previousView.setBackgroundColor(colorOrg);
                toneG.stopTone();
                // The position indexes soundID, so the tone played is the array entry for that
                // row.
                toneG.startTone(adapter.getItem(position));

                view.setBackgroundColor(colorSelected);
                previousView = view;

            }
        });
        ad.show();

    }

}
