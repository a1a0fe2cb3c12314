/*
 * Hands a support mail from SupportSenderMail to the user's mail app: the text, subject, recipient
 * and attached files it was started with go into a send chooser, and the screen closes.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class MailSendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		ArrayList<Uri> files = in.getParcelableArrayListExtra("EXTRA_STREAM_URI");
		Intent send = new Intent(files == null || files.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		send.setType(in.getStringExtra("EXTRA_TYPE"));
		send.putExtra(Intent.EXTRA_TEXT, in.getStringExtra("EXTRA_TEXT"));
		send.putExtra(Intent.EXTRA_EMAIL, in.getStringArrayExtra("EXTRA_SET_EMAIL_TO"));
		send.putExtra(Intent.EXTRA_SUBJECT, in.getStringExtra("EXTRA_SET_SUBJECT"));
		if (files != null && !files.isEmpty()) {
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivity(Intent.createChooser(send, in.getStringExtra("EXTRA_SET_CHOOSER_TITLE")));
		finish();
	}
}
