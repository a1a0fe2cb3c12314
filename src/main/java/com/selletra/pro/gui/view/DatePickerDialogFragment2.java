/*
 * A dialog fragment that shows a platform DatePickerDialog built from its arguments and writes the
 * picked day back into a DatePickerCombo. The target combo is not held as a reference across a
 * restart. Instead, onActivityCreated finds it by view id in the activity, optionally inside a
 * group view. When a day is picked, setDate is called on the combo with notification turned on.
 */
package com.selletra.pro.gui.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerDialogFragment2 extends DialogFragment {
    /**
     * Found through establishParent; this reference must be set before a date is picked, because
     * the listener uses it without a null check.
     */
    private DatePickerCombo parent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        long date = b.getLong("set_date");
        // 0 is the default when the key is absent, and it also means no limit below.
        long dateMax = b.getLong("set_date_max", 0);
        long dateMin = b.getLong("set_date_min", 0);

        // Start the picker at the date passed in the arguments
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date);
        int mYear = cal.get(Calendar.YEAR);
        int mMonthOfYear = cal.get(Calendar.MONTH);
        int mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Date d = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                // The picked day is built at midnight local time and passed with notify set to
                // true, so the combo's listener fires.
                parent.setDate(d.getTime(), true);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                listener,
                mYear,
                mMonthOfYear,
                mDayOfMonth);

        // Limits are applied only when nonzero, so a combo whose limits were never set offers an
        // unbounded range.
        if (dateMax != 0) {
            dialog.getDatePicker().setMaxDate(dateMax);
        }

        if (dateMin != 0) {
            dialog.getDatePicker().setMinDate(dateMin);
        }


        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        establishParent();
    }

    /**
     * Runs only once per fragment instance, because a parent that is already set is kept.
     */
    private void establishParent() {
        if (parent == null) {
            Bundle b = getArguments();
            int parentid = b.getInt("parentid");
            int groupId = b.getInt("groupId", 0);
            View x;
            // With a group id, the lookup is limited to that container, so several combos that
            // share one id in different groups can each be found.
            if (groupId == 0)
                x = getActivity().findViewById(parentid);
            else
                x = getActivity().findViewById(groupId).findViewById(parentid);
            if (x != null) {
                parent = (DatePickerCombo) x;
            } else {
                throw new RuntimeException("Sorry not able to establish parent on restart");
            }
        }
    }

}
