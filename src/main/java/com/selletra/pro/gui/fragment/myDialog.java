/*
 * Shows a cancellable, indeterminate loading dialog as a DialogFragment. It adds itself to
 * OBDDataHistoryFragment.dialoglist on each attach and clears any orientation request on detach.
 * When a normal dismiss throws, it falls back to a dismissal that allows state loss.
 */
package com.selletra.pro.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.selletra.pro.R;

import java.io.Serializable;

public class myDialog extends DialogFragment implements Serializable {
	static int temp = 0;
	/**
	 * Set false after a successful dismiss; nothing in this class sets it true.
	 */
	boolean isAlive = false;

	public myDialog()
	{
		super();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.dlg_loading_title);
		dialog.setMessage(getText(R.string.dlg_loading_msg));
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// Added before super.onAttach, once per attach.
		OBDDataHistoryFragment.dialoglist.add(this);
		Log.e("111","atach");
		try {
			super.onAttach(activity);
		} catch (Exception ex){
			Log.e("111","exception atach");
		}
	}

	@Override
	public void onDetach() {

		Log.e("111","detach");
		super.onDetach();

		try {
			// Resets the activity to unspecified orientation, and any failure is only logged.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (Exception ex){
			Log.e("111","2");
		}
	}

	public void dismiss(){
		try {
			super.dismiss();
			isAlive = false;
			Log.e("111","dismiss");
		}catch (Exception e){
			// If dismiss throws, for instance after the activity saved its state, this is used
			// instead and isAlive is left unchanged.
			dismissAllowingStateLoss();
			Log.e("22" , "11 " + e.getMessage());
		}
	}
}
