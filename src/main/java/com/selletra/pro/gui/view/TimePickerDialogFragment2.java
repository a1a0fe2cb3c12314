/*
 * A dialog fragment that shows the platform time picker, seeded from the "set_date" argument, and
 * writes the chosen hour and minute back into the TimePickerCombo whose id came with the
 * arguments. The target view is looked up in onActivityCreated instead of being handed over by the
 * caller, so it is found again after the fragment is recreated.
 */
package com.selletra.pro.gui.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerDialogFragment2 extends DialogFragment  {

    /**
     * Set by establishParent; null until onActivityCreated has run.
     */
    private TimePickerCombo parent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the passed time as the default values for the picker
        long date = getArguments().getLong("set_date");
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date);
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        int mMin = cal.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                // Builds the choice as 1970-01-01 at hour:min local time, the same form setTime
                // produces. Passing true makes the combo notify its listener.
                GregorianCalendar cal = new GregorianCalendar(1970,0, 1, hour, min);
                Date d = cal.getTime();
                parent.setTime(d.getTime(), true);
            }
        };
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), listener, mHour, mMin,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        establishParent();
    }
    private void establishParent() {
        if (parent == null) {
            Bundle b = getArguments();
            int parentid = b.getInt("parentid");
            int groupId = b.getInt("groupId",0);
            View x;
            // A groupId of 0 is both the default for a missing key and the marker for no group.
            if (groupId == 0)
                x = getActivity().findViewById(parentid);
            else
                x = getActivity().findViewById(groupId).findViewById(parentid);


            // If the id no longer matches a view in the activity, the dialog cannot report back,
            // so it fails at once.
            if (x != null)
                parent = (TimePickerCombo) x;
            else
                throw new RuntimeException("Sorry not able to establish parent on restart");

        }


    }

}
