/*
 * Hands a support e-mail over to MailSendActivity. The public methods fill in a fixed recipient
 * and the chooser title, and the private sendEmail packs the text, type, chooser title,
 * recipients, subject and attachment URIs into intent extras before starting the activity.
 */
package com.selletra.pro.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.MailSendActivity;
import com.selletra.pro.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SupportSenderMail {
	@SuppressLint("NewApi")
	private static AlertDialog.Builder getBuilder(Context context){
		return new AlertDialog.Builder(context);
	}

	/**
	 * Adds FLAG_GET_TEXT_IMMEDIATE as true and passes no URIs, so the app's log files become the
	 * attachments.
	 */
	public static void sendRateEmail(Activity context, String s) {
		Bundle flags = new Bundle();
		flags.putBoolean("FLAG_GET_TEXT_IMMEDIATE", true);
		sendEmail(context, s, context.getString(R.string.chooser_title), new String[]{"support@mailbox.example"}, "Rating comment",null,	flags);
	}

	public static void sendEmail(Activity context, final String s, String subject, List<Uri> arrayUri) {
		sendEmail(context, s, context.getString(R.string.chooser_title), new String[]{"support@mailbox.example"}, subject, arrayUri);
	}

	public static void sendEmail(final Activity context, String text, String chooserTitle, String[] recipient, String subject, List<Uri> arrayUri) {
		sendEmail(context, text, chooserTitle, recipient, subject, arrayUri, null);
	}

	private static void sendEmail(final Activity context, String text, String chooserTitle, String[] recipient, String subject,
								  @Nullable List<Uri> arrayUri, @Nullable Bundle flags) {
		Intent intentMailActivity = new Intent(context, MailSendActivity.class);
		// Flags are added first, so any of the named extras below replaces a flag with the same
		// key.
		if (flags != null) {
			intentMailActivity.putExtras(flags);
		}
		intentMailActivity.putExtra("EXTRA_TEXT", text);
		intentMailActivity.putExtra("EXTRA_TYPE", "text/plain");
		intentMailActivity.putExtra("EXTRA_SET_CHOOSER_TITLE", chooserTitle);
		intentMailActivity.putExtra("EXTRA_SET_EMAIL_TO", recipient);
		intentMailActivity.putExtra("EXTRA_SET_SUBJECT", subject);
		// With no URIs given, every file that Logger.getAll returns is attached; if that call
		// throws, the extra is set to null.
		if (arrayUri == null) {
			try {
				arrayUri = Logger.getAll(context.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The list must be an ArrayList or null, since any other List type fails this cast.
		intentMailActivity.putParcelableArrayListExtra("EXTRA_STREAM_URI", (ArrayList<Uri>) arrayUri);
		context.startActivity(intentMailActivity);
	}
}
