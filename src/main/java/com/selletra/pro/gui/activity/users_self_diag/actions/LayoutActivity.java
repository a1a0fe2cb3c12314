/*
 * Screen that only shows the activity_layout content and has no state or handlers of its own.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.os.Bundle;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;

public class LayoutActivity extends LocalizedActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
    }
}
