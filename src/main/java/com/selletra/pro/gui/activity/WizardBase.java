/*
 * Base for step-by-step wizard screens that share a bottom bar with back and next buttons. The bar
 * shows the subclass's page number against a fixed total of 9. Here back and next only set slide
 * transitions, and the back key is swallowed, so navigation goes through the buttons.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;

public abstract class WizardBase extends BaseActivity {
	
	private static String MAX_PAGES = "9";
	
	protected abstract String getCurrentPageNumber();


	protected void initBottomBox(){
		
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		
		((TextView) findViewById(R.id.position)).setText(getCurrentPageNumber() + "/" + MAX_PAGES);
	}
	
	/**
	 * Appends a string resource to the view's current text and makes only the appended part
	 * clickable. For example, "Car " plus "link" puts the span over the last 4 characters.
	 */
	protected void setClickableText(TextView tvCar, ClickableSpan clickableSpan, int resAdd){
		
		SpannableString ss = new SpannableString(tvCar.getText().toString() + getResources().getString(resAdd));
		ss.setSpan(clickableSpan, ss.length() - getResources().getString(resAdd).length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCar.setText(ss);
		tvCar.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected ServiceConnection getServiceConnection() {
		return null;
	}

    @Override
    protected String getDescription() {
        return null;
    }

    protected void openLink(int res){
		String url = getResources().getString(res);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Opens the link only when some activity can handle the view intent, and otherwise shows
		// an error toast.
		if (i.resolveActivity(getPackageManager()) != null) {
		    startActivity(i);
		} else {
			showToast(R.string.err_uncaught);
		}
	}
	
	/**
	 * Left empty so the system back key does nothing on these screens.
	 */
	@Override
	public void onBackPressed() {
	}
	
	protected void back(){
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	protected void next(){
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
