/*
 * A wizard step that shows the guide layout as page 5 and moves back to DescriptionElm or forward
 * to SetUp. Each move starts the target activity, finishes this one, then hands on to the base
 * class's navigation. The class can also build an alert dialog, closed by its OK button, whose
 * content is chosen by an id and can hold clickable links to the online user guide and the
 * community.
 */
package com.selletra.pro.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;

public class DescriptionSecond extends WizardBase {

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the wizard's own back action, so it reopens
		// DescriptionElm.
		back();
	}

	@Override
	protected void back() {
		startActivity(new Intent(this, DescriptionElm.class));
		// Finishing right after starting the next screen keeps wizard steps from piling up on the
		// back stack.
		finish();
		super.back();
	}

	@Override
	protected void next() {
		startActivity(new Intent(this, SetUp.class));
		finish();
		super.next();
	}

	@Override
	protected String getCurrentPageNumber() {
		// Returned as text for the base class's page indicator.
		return "5";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_guide);
		initBottomBox();
	}

	private void sendMail() {
		createMail("", "AutoTune Pro feedback");
	}

	private void dialog(int id) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View v = null;

		LayoutInflater inflater = getLayoutInflater();
		// Id 0 shows the port layout and id 1 the feedback layout with two links; any other id
		// leaves v null, so the dialog has no custom content.
		switch (id) {
		case 0:
			v = inflater.inflate(R.layout.wizard_guid_dialog_port, null);
			break;
		case 1: {
			v = inflater.inflate(R.layout.wizard_guid_dialog_feedback, null);

			// Each link pairs a text resource with a span that opens the matching link resource
			// when tapped.
			setClickableText((TextView) v.findViewById(R.id.wizard_guid_dialog_online_g), new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openLink(R.string.link_user_guide_online);
				}
			}, R.string.user_guide_online);

			setClickableText((TextView) v.findViewById(R.id.wizard_guid_dialog_forum), new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openLink(R.string.link_community);
				}
			}, R.string.community);

			break;
		}
		default:
			break;
		}

		dialog.setView(v);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
