/*
 * An edit field that stores a time of day in milliseconds and opens a time picker dialog when
 * clicked. itemClick puts the current value, this view's id and an optional group id into the
 * arguments of TimePickerDialogFragment2. The dialog finds this view again by those ids and calls
 * setTime(..., true) with the chosen time. setTime moves any timestamp onto the same hour and
 * minute on 1 January 1970 in the default time zone. It then shows the value in the locale's short
 * time format and, when asked, notifies the OnDateChangedListener. SavedState carries the stored
 * value through state saving.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.selletra.pro.gui.activity.expenses.OnDateChangedListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerCombo extends AppCompatEditText
{
    /**
     * Optional: while it is null, setTime notifies no one.
     */
    private OnDateChangedListener onDateChangedListener = null;
    /**
     * Starts at 0. After setTime it holds only the hour and minute, placed on 1970-01-01 in local
     * time.
     */
    private long datetime;
    /**
     * 0 means no group: the dialog looks this view up directly in the activity. Otherwise it first
     * finds the view with this id and searches inside it, so the same child id can repeat in
     * separate groups.
     */
    private int groupId = 0;

    public TimePickerCombo(Context context) {
        super(context);
        initializeViews(context);
    }

    public TimePickerCombo(Context context, AttributeSet attrs){
        super(context, attrs);
        initializeViews(context);
    }

    public TimePickerCombo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Opens the time picker when the view is clicked.
     *
     * @param context
     *           the current context for the view.
     */
    private void initializeViews(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick(view);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnDateChanged(OnDateChangedListener onDateChangedListener)
    {
        this.onDateChangedListener = onDateChangedListener;
    }
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The dialog finds this view later by its id, so the view needs an id that is unique within
     * its activity or group.
     */
    public void itemClick(View parent) {
        Bundle args = new Bundle();
        args.putLong("set_date", datetime);
        args.putInt("parentid", getId());
        args.putInt("groupId", groupId);
        TimePickerDialogFragment2 timePicker = new TimePickerDialogFragment2();
        timePicker.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added without a container, under the tag "time_picker"; commit is asynchronous, so the
        // dialog appears on a later pass of the main thread.
        ft.add(timePicker, "time_picker");
        ft.commit();

    }

    private FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = tryGetFragmentActivityContext(getContext());
        if (activity == null) {
            // Thrown when no FragmentActivity sits behind this view's context, for example a view
            // built with an application context.
            throw new RuntimeException("Activity context expected instead");
        }
        return activity.getSupportFragmentManager();

    }

    @Nullable
    private FragmentActivity tryGetFragmentActivityContext(Context context) {

        FragmentActivity activity = null;
        Context tempContext = context;
        // Unwraps wrapper contexts, such as themed ones, until it reaches an activity. It stops at
        // the first context that is not a ContextWrapper and then returns null.
        while (tempContext instanceof ContextWrapper) {
            if (tempContext instanceof FragmentActivity) {
                activity = (FragmentActivity)tempContext;
                break;
            }
            tempContext = ((ContextWrapper) tempContext).getBaseContext();
        }
        return activity;
    }

    public long getTime() {
        return datetime;
    }

    public void setTime(long _datetime) {
        setTime(_datetime, false);
    }
    public void setTime(long _datetime, boolean shouldNotify) {
        datetime = _datetime;
        // Example: an input at 14:35:20 on any day becomes 1970-01-01 14:35:00.000 local, because
        // the five-argument constructor sets seconds and milliseconds to zero. In UTC that is 14 *
        // 3600000 + 35 * 60000 = 52,500,000 ms.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(datetime);
        // keep only the time of day, moved onto 1970-01-01
        GregorianCalendar baseCalendar = new GregorianCalendar(1970,0,1,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        datetime = baseCalendar.getTimeInMillis();

        // The short style follows the locale, giving for example "2:35 PM" or "14:35".
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        String sTime = df.format(new Date(datetime));
        setText(sTime);
        // Only the two-argument form with true notifies; setTime(long) stays silent.
        if (shouldNotify && onDateChangedListener != null)
            onDateChangedListener.onDateChanged();


    }





    /**
     * Only datetime is added; everything else comes from the superclass state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        /*begin boilerplate code so parent classes can restore state*/
        Parcelable superState = super.onSaveInstanceState();
// set state that the superclass to be store
        SavedState ss = new TimePickerCombo.SavedState(superState);
//now save the variables here
        ss.datetime = datetime;
        return ss;

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
            if (!(state instanceof TimePickerCombo.SavedState)) {
                super.onRestoreInstanceState(state);

        } else {
            TimePickerCombo.SavedState ss =
            (TimePickerCombo.SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Restores the number without calling setTime, so the text is not rebuilt here.
            datetime = ss.datetime;
        }

    }

    /**
     * Parcel layout: the superclass state first, then datetime as one long. The Parcel constructor
     * must read in the same order that writeToParcel writes.
     */
    static class SavedState extends View.BaseSavedState {
        long datetime;


        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            datetime = in.readLong();
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(datetime);
        }


        /**
         * The static CREATOR that Parcelable needs to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<TimePickerCombo.SavedState> CREATOR
                = new Parcelable.Creator<TimePickerCombo.SavedState>() {
            public TimePickerCombo.SavedState createFromParcel(Parcel in) {
                return new TimePickerCombo.SavedState(in);
            }

            public TimePickerCombo.SavedState[] newArray(int size) {
                return new TimePickerCombo.SavedState[size];
            }
        };
    }






}
