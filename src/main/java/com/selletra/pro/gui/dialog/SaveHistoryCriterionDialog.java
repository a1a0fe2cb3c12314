package com.selletra.pro.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.selletra.pro.R;

/** Dialog which allow user to select which acceleration results will be
 * saved in history
 */
public class SaveHistoryCriterionDialog extends DialogFragment {

    public interface OnCriterionChangedListener{
        void criterionChanged(boolean top10, boolean goodResult);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The result of the superclass call is discarded; the builder below supplies the dialog.
        super.onCreateDialog(savedInstanceState);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Root is null because dialog is inflated programmatically
        final LinearLayout DialogView = (LinearLayout) inflater.inflate(R.layout.dialog_acceleration_criterion, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(DialogView);
        final CheckBox checkTop10 = (CheckBox)DialogView.findViewById(R.id.top10);
        final CheckBox checkGoodResult = (CheckBox)DialogView.findViewById(R.id.goodResult);
        // Defaults (top 10 on, good result off) apply only until OK is first pressed and the
        // values are stored.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //Get value saved about criterion condition
        checkTop10.setChecked(pref.getBoolean("save_top10",true));
        checkGoodResult.setChecked(pref.getBoolean("save_goodResult",false));

        builder.setTitle(getString(R.string.pick_criterion))
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        boolean top10 = checkTop10.isChecked();
                        boolean goodResult = checkGoodResult.isChecked();
                        /** Get callback implemented by the hosting activity */
                        OnCriterionChangedListener mCriterion = (OnCriterionChangedListener) getActivity();
                        //Save criterion conditon only after the OK button is pressed
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("save_top10", top10);
                        editor.putBoolean("save_goodResult", goodResult);
                        // commit() writes synchronously, so the new values are stored before the
                        // listener runs and reads them.
                        editor.commit();
                        /** Save to history according to the new criterion conditon */
                        mCriterion.criterionChanged(top10, goodResult);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves stored preferences unchanged; checkbox edits are
                        // discarded.
                        dialog.cancel();
                    }
                });
       return builder.create();
    }
}
