/*
 * Sixth wizard page. Back opens DescriptionSecond and next opens Feedback, and each finishes this
 * page before the WizardBase hook runs. The hardware back button follows the same path as back().
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selletra.pro.R;

/**
 * Wizard setup screen.
 */
public class SetUp extends WizardBase {
	protected void back() {
		startActivity(new Intent(this, DescriptionSecond.class));
		finish();
		super.back();
	}

	protected void next() {
		startActivity(new Intent(this, Feedback.class));
		finish();
		super.next();
	}

	protected String getCurrentPageNumber(){
		return "6";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_setup);
		initBottomBox();
	}

	@Override
	public void onBackPressed() {
		back();
	}

}
