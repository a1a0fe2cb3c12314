/*
 * Asks for a height and a width and sends both strings to the LayoutEditor that opened the dialog.
 * The editor is updated only when both fields are non-empty, but OK closes the dialog either way.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selletra.pro.R;
import com.selletra.pro.gui.preferences.LayoutEditor;

public class EditviewDialog extends Dialog {

	EditText editdialog_h;
	EditText editdialog_w;
	Button editdialog_ok;

	public EditviewDialog(final LayoutEditor context, boolean isNew) {
		super(context);

		setTitle("Edit size");
		setContentView(R.layout.editviewdialog);

		editdialog_h = (EditText) findViewById(R.id.editdialog_h);
		editdialog_w = (EditText) findViewById(R.id.editdialog_w);
		editdialog_ok = (Button) findViewById(R.id.editdialog_ok);

		editdialog_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(editdialog_h.getText().toString().length() > 0 && editdialog_w.getText().toString().length() > 0) {
					// The values go on as raw text; any parsing or range check is left to
					// updateView.
					context.updateView(editdialog_h.getText().toString(), editdialog_w.getText().toString());
				}
				dismiss();
			}
		});

	}

}
