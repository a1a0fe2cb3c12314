package com.selletra.pro.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.preference.Preference;

/**
 * The "btdevice" row of the connection settings. The chosen device is stored under its key as
 * "name\naddress" (ConnectionContext.saveDevice) and is shown as the summary.
 */
public class btpreference extends Preference {

    public btpreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public btpreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The stored device, or the summary from the layout while none is saved.
     */
    @Override
    public CharSequence getSummary() {
        String device = getPersistedString(null);
        return device != null ? device : super.getSummary();
    }
}
