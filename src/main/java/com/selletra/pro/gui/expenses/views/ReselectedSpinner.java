/*
 * A spinner that also reports reselection of the position that is already selected. Both
 * setSelection overloads compare the requested position with the current one before delegating.
 * When the two match, they invoke the registered item-selected listener themselves with the
 * position and its row id.
 */
package com.selletra.pro.gui.expenses.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class ReselectedSpinner extends AppCompatSpinner {

	public ReselectedSpinner(Context context) {
		super(context);
	}

	public ReselectedSpinner(Context context, int mode) {
		super(context, mode);
	}

	public ReselectedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		// This must be captured before super.setSelection, because afterwards the current position
		// always equals the requested one.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (sameSelected && getOnItemSelectedListener() != null) {
			// Spinner does not call the OnItemSelectedListener if the same item
			// is selected, so do it manually now
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
			                                           position, getSelectedItemId());
		}
	}

	@Override
	public void setSelection(int position) {
		// This is the same check as the two-argument overload; with no listener set, reselection
		// stays silent.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameSelected && getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
			                                           position, getSelectedItemId());
		}
	}

}
