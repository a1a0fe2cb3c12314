/*
 * Fourth wizard page, between Description and DescriptionSecond, shown with the shared bottom bar.
 * Each move starts the neighbouring page and finishes this one, and the system Back key is routed
 * to the same back(). Part of the wizard_desc_second text is made clickable using the "more"
 * string and opens the link_bad_adapter link.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;

public class DescriptionElm extends WizardBase {

	@Override
	protected void back() {
		startActivity(new Intent(this, Description.class));
		finish();
		super.back();
	}

	@Override
	protected void next() {
		startActivity(new Intent(this, DescriptionSecond.class));
		finish();
		super.next();
	}

	@Override
	protected String getCurrentPageNumber() {
		return "4";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard_description_elm);
        initBottomBox();

        // The span is attached to the wizard_desc_second TextView, and a click on it passes the
        // link_bad_adapter resource to openLink.
        setClickableText((TextView) findViewById(R.id.wizard_desc_second), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openLink(R.string.link_bad_adapter);
            }
        }, R.string.more);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
