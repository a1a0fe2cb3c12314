/*
 * Base fragment for the history screens that implements IUpdatableByList with an empty doUpdate
 * for subclasses to override. On each resume it dismisses dialogs tracked in static fields shared
 * by all instances, then prunes that list down to live dialogs.
 */
package com.selletra.pro.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class OBDDataHistoryFragment extends Fragment implements IUpdatableByList {


	static int temp = 0;
	/**
	 * Shared by every instance and replaced with a filtered copy in onResume.
	 */
	static ArrayList<myDialog> dialoglist = new ArrayList<myDialog>();
	static String tagDialog = "";




	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		new Message();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		int i = 0;
		// The loop bound stops before the last entry: with three dialogs, only indices 0 and 1 are
		// dismissed.
		for (i=0;i<dialoglist.size()-1;i++){
			myDialog md = dialoglist.get(i);

			if (md != null){
				md.dismiss();
			}
		}

		ArrayList<myDialog> md = new ArrayList<myDialog>();

		// Every entry, including the last, is considered for the kept list; null or no
		// longer alive dialogs are left out.
		for (int j=0;j<dialoglist.size();j++){
			myDialog moDialog = dialoglist.get(j);
			if (moDialog != null && moDialog.isAlive){
				md.add(moDialog);
			}
		}
		dialoglist = md;
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void doUpdate(List<Integer> list) {}

}
