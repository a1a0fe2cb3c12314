/*
 * Third wizard page, showing a static description layout with the shared bottom navigation bar.
 * Back opens Language and Next opens DescriptionElm, and each finishes this page so wizard pages
 * do not stack. The system Back key takes the same path as the on-screen Back.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selletra.pro.R;

public class Description extends WizardBase {

	@Override
	public void onBackPressed() {
		back();
	}

    @Override
    protected void back() {
        startActivity(new Intent(this, Language.class));
        finish();
        super.back();
    }

    @Override
    protected void next() {
        startActivity(new Intent(this, DescriptionElm.class));
        finish();
        super.next();
    }

    @Override
    protected String getCurrentPageNumber() {
        return "3";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard_description);
        initBottomBox();
    }
}
