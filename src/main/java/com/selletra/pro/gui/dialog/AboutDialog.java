/*
 * Shows one of several fixed dialogs chosen by Type: an about screen with the app version, a
 * connection or init failure notice, or a paid-feature notice. The constructor picks the layout
 * and fills it, so Type decides everything about the content. Failure dialogs turn one link into a
 * support e-mail action; sendEmail then attaches logs and puts the Type name in the subject. Any
 * layout that has an aboutdialog_ok button gets a dismiss handler.
 */
package com.selletra.pro.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class AboutDialog extends Dialog {
	/**
	 * Kept for sendEmail and logging, which need the Activity rather than the Dialog's own
	 * context.
	 */
	Activity _context;
	private static String tag = "gui AboutDialog";
	/**
	 * Kept after construction so sendEmail can put the failure kind in the e-mail subject.
	 */
	private Type mType;

	public AboutDialog(Activity context, String ttext, Type type) {
		super(context);
		_context = context;
		mType = type;
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		switch (type) {
		case ABOUT:
			setContentView(R.layout.dialog_about);
			// For example, if the version resource holds "Version %version%" and versionName is
			// "2.1", the text becomes "Version 2.1"; if the version cannot be read, the
			// placeholder becomes an empty string.
			String version = context.getString(R.string.about_version).replace("%version%", getApplicationVersion());
			((TextView)findViewById(R.id.text_version)).setText(version);
			((TextView) findViewById(R.id.text2)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) findViewById(R.id.text13)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) findViewById(R.id.text14)).setMovementMethod(LinkMovementMethod.getInstance());
			// Only variants where this flag is true get the pro title; all other variants keep the
			// title from the layout.
			if(VariantsHelper.getCurrentVariant(context).getIsFullEconomy()){
				((TextView)findViewById(R.id.about_title)).setText(getContext().getString(R.string.about_title_pro));
			}

			break;
		case BT:
		case WIFI:
		case CLEAR_FAIL:
		case INIT_P:
			setContentView(R.layout.dialog_connect_fail);
			TextView mVisitLinks = (TextView)findViewById(R.id.text_visit_links);
			TextView mTextInfo = (TextView)findViewById(R.id.text_connect_message);


			// Needed so that clickable spans in the links text react to taps, including the one
			// replaced below.
			mVisitLinks.setMovementMethod(LinkMovementMethod.getInstance());
			if (type == Type.BT) {

				String message = context.getString(R.string.bluetooth_fail_about);
				mTextInfo.setText(message);
				mVisitLinks.setText(R.string.visit_links_connection);
			} else if (type == Type.WIFI) {
				String message = context.getString(R.string.wifi_fail_about);
				mTextInfo.setText(message);
				mVisitLinks.setText(R.string.visit_links_connection);

			} else if (type == Type.CLEAR_FAIL) {
				String message = context.getString(R.string.clear_fail_about);
				mTextInfo.setText(message);
			}else if (type == Type.INIT_P) {
				String message = context.getString(R.string.init_p_about_1);
				mTextInfo.setText(message);
				mVisitLinks.setText(R.string.visit_links_init);

			}
			// Replace the second link with one that opens the support e-mail
			SpannableStringBuilder s= new SpannableStringBuilder(mVisitLinks.getText());
			// Nothing is changed when the text holds fewer than two clickable spans; the copied
			// text is still set back onto the view.
			ClickableSpan[] currentSpans = s.getSpans(0, s.length(),ClickableSpan.class);
			if(currentSpans.length>1) {
				ClickableSpan span = currentSpans[1];
				// The new span covers exactly the old span's range, so the same words become the
				// e-mail action.
				int start = s.getSpanStart(span);
				int end = s.getSpanEnd(span);
				s.removeSpan(span);
				s.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						sendEmail();
					}
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mVisitLinks.setText(s);
			break;
		// This is the last case, so leaving out the break has no effect.
		case PAID_FUNCTIONALITY:
			setContentView(R.layout.about_paid_fuctionality);
			((TextView)findViewById(R.id.text_paid_info)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView)findViewById(R.id.text_app_link)).setMovementMethod(LinkMovementMethod.getInstance());


		}
		final Button ok = (Button) findViewById(R.id.aboutdialog_ok);
		// The null check lets layouts that have no OK button work; those dialogs then close only
		// through the system.
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * The attachment list stays empty when there is no debug log file or when reading the logs
	 * throws an IOException. The subject is the application name, then " Error : ", then the Type
	 * name, for example "... Error : WIFI".
	 */
	private void sendEmail(){
		ArrayList<Uri> attachments = new ArrayList<>();
		try {
			if (Logger.getLogFile(_context,Logger.LogTypes.TYPE_DEBUG).exists()) {
				attachments = (ArrayList<Uri>)Logger.getAll(_context.getApplicationContext());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SupportSenderMail.sendEmail(_context,null,_context.getString(R.string.application_name)+" Error : "+mType.toString(),attachments);
	}
	/**
	 * Reads versionName from the package manager for this app's own package; returns an empty
	 * string if the package lookup fails, after logging it.
	 */
	private String getApplicationVersion(){
		String res = "";
		try
		{
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			res = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.error(_context,tag,"Ups, getApplicationVersion, NameNotFoundException: "+getContext().getPackageName(),e);
		}
		return res;
	}
	public enum Type {
		ABOUT, BT, WIFI, INIT_P, CLEAR_FAIL,PAID_FUNCTIONALITY
	}

}
