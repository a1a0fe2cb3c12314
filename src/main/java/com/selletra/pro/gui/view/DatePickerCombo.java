/*
 * A date field that opens DatePickerDialogFragment2 when tapped and shows the chosen day as a
 * short, locale-formatted date. On click, the current value, the min and max limits, this view's
 * id and an optional group id are packed into fragment arguments. The dialog uses those ids to
 * find this view again and calls setDate with notification turned on. setDate always truncates the
 * value to midnight in the default time zone before storing and showing it. Across a restart only
 * the timestamp is saved, through a BaseSavedState subclass.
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

public class DatePickerCombo extends AppCompatEditText {

    /**
     * Milliseconds since the epoch, always midnight local time after any setDate call.
     */
    private long datetime;
    private OnDateChangedListener onDateChangedListener;
    /**
     * A value of 0 means no limit, because the dialog applies a limit only when it is nonzero.
     */
    private long dateMax, dateMin;
    /**
     * When nonzero, this is the id of a containing view, and the dialog searches inside it for
     * this view's id; 0 means the whole activity is searched.
     */
    private int groupId = 0;

    public DatePickerCombo(Context context) {
        super(context);
        initializeViews(context);
    }

    public DatePickerCombo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public DatePickerCombo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClick(v);
            }

        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnDateChanged(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Passes every value as arguments rather than references, so the dialog can rebuild itself and
     * find this view again after a restart.
     */
    public void itemClick(View view) {
        Bundle b = new Bundle();

        b.putLong("set_date", datetime);
        b.putLong("set_date_min", dateMin);
        b.putLong("set_date_max", dateMax);
        // The dialog locates this view by its id, so a combo with no id set cannot be found by the
        // dialog.
        b.putInt("parentid", getId());
        b.putInt("groupId", groupId);
        DatePickerDialogFragment2 datePicker = new DatePickerDialogFragment2();
        datePicker.setArguments(b);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(datePicker, "date_picker");
        ft.commit();
    }

    /**
     * Throws when the context chain holds no FragmentActivity, because the dialog needs a support
     * fragment manager to be shown.
     */
    private FragmentManager getSupportFragmentManager() {
        FragmentActivity c = tryGetFragmentActivityContext(getContext());
        if (c == null)
            throw new RuntimeException("Activity context expected instead");
        return c.getSupportFragmentManager();
    }

    @Nullable
    private FragmentActivity tryGetFragmentActivityContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    public long getDate() {
        return datetime;
    }

    public void setDate(long _datetime) {
        setDate(_datetime, false);
    }

    public void setDate(long _datetime, boolean shouldNotify) {
        datetime = _datetime;
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(datetime);
        // Rebuilding the calendar from year, month and day alone drops the time of day; for
        // example, a value at 14:30 becomes 00:00 of the same day.
        gc = new GregorianCalendar(gc.get(Calendar.YEAR),
                gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
        datetime = gc.getTimeInMillis();
        // The SHORT style follows the device locale, so the shown text differs between locales for
        // the same value.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String sDate = df.format(new Date(datetime));
        setText(sDate);

        // Only the two-argument form called with true notifies the listener; setDate(long) updates
        // silently.
        if (shouldNotify) {
            if (onDateChangedListener != null) {
                onDateChangedListener.onDateChanged();
            }
        }
    }

    public void setDateMin(long dateMin) {
        this.dateMin = dateMin;
    }

    public void setDateMax(long dateMax) {
        this.dateMax = dateMax;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        DatePickerCombo.SavedState ss = new DatePickerCombo.SavedState(superState);
        //end

        ss.datetime = datetime;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        datetime = ss.datetime;
    }

    /**
     * Carries the timestamp through a Parcel; the constructor that reads from the Parcel and
     * writeToParcel must read and write the same fields in the same order.
     */
    static class SavedState extends BaseSavedState {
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

        public static final Parcelable.Creator<DatePickerCombo.SavedState> CREATOR
                = new Parcelable.Creator<DatePickerCombo.SavedState>() {
            @Override
            public DatePickerCombo.SavedState createFromParcel(Parcel in) {
                return new DatePickerCombo.SavedState(in);
            }

            @Override
            public DatePickerCombo.SavedState[] newArray(int size) {
                return new DatePickerCombo.SavedState[size];
            }
        };
    }
}
