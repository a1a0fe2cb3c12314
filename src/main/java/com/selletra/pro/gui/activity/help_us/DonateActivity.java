/*
 * Shows the donation screen: a localized activity that only inflates its layout and adds no logic.
 */
package com.selletra.pro.gui.activity.help_us;

import android.os.Bundle;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;

public class DonateActivity extends LocalizedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
    }
}
