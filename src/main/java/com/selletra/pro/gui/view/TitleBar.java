/*
 * A title bar that inflates title_layout into itself and keeps its button and two images.
 * Attaching a click listener shows the button and hides the connect image. In the layout editor's
 * preview nothing is inflated, so the fields stay null.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selletra.pro.R;

public class TitleBar extends LinearLayout {

	/*
	 * Note how inflate is used with the attachToParent parameter set to true.
	 */
	public TitleBar(Context context) {
		super(context);

		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.title_layout, this,
					true);

			init();
		}
	}

	/*
	 * This constructor is used when the class is built from an XML resource.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.title_layout, this,
					true);

			init();
		}
	}

	/**
	 * Set in init and null in edit mode, so any setter called during preview throws a
	 * NullPointerException.
	 */
	private RelativeLayout button;

	private void init() {
		button = (RelativeLayout) findViewById(R.id.title_button);
		message = (ImageView) findViewById(R.id.title_message);
		connectHead = (ImageView) findViewById(R.id.title_connect_head);
	}

	private ImageView message;
	private ImageView connectHead;

	public void setOnTitleButtonClickListener(
			View.OnClickListener onClickListener) {
		// Showing the button also hides connectHead, so that the two are not visible together.
		button.setVisibility(View.VISIBLE);
        connectHead.setVisibility(INVISIBLE);
        
        button.setOnClickListener(onClickListener);
	}

	public void setOnTitleMessegClickListener(
			View.OnClickListener onClickListener) {
	}

	public void dismissMessegClickListener() {
		// GONE also removes the message image's space from the layout.
		this.message.setVisibility(View.GONE);
	}



}
