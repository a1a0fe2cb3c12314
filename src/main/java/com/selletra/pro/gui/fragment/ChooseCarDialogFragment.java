/*
 * Shows a dialog listing the cars passed in through arguments, plus a trailing row that starts car
 * creation. Picking an existing car, or returning from the creation screen with a new car, goes
 * through onCarChosen. onCarChosen hands the car and the caller's tag to the host activity when it
 * implements ChooseCarListener, then dismisses either way. The tag is any Serializable that passes
 * through untouched, so the host can tell which request a choice answers.
 */
package com.selletra.pro.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CreateCarActivity;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChooseCarDialogFragment<T extends Serializable> extends DialogFragment {

	public interface ChooseCarListener<T extends Serializable> {
		void onCarChosen(Car car, @Nullable T tag);
	}

	public static final String TAG = "choose_car";
	public static final String ARG_CARS = "arg_cars";
	public static final String ARG_TAG = "arg_tag";
	public static final String ARG_CANCELLABLE = "arg_cancellable";
	private CarAdapter adapter;

	/**
	 * Everything goes into the argument Bundle so it survives fragment recreation; a null tag
	 * reaches the listener as null.
	 */
	public static <T extends Serializable> ChooseCarDialogFragment<T> newInstance(ArrayList<Car> cars, @Nullable T tag, boolean cancelable) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_CARS, cars);
		args.putSerializable(ARG_TAG, tag);
		args.putBoolean(ARG_CANCELLABLE, cancelable);
		ChooseCarDialogFragment<T> fragment = new ChooseCarDialogFragment<>();
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(getArguments().getBoolean(ARG_CANCELLABLE));
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_car, null);
		ListView listView = (ListView) view.findViewById(R.id.list_view);
		adapter = new CarAdapter(getActivity(), CarAdapter.MODE_ADD_BOTTOM, new Car());
		adapter.setHint(R.string.hint_use_unspecified);
		//noinspection unchecked
		adapter.setData((ArrayList<Car>) getArguments().getSerializable(ARG_CARS));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			// the last item opens car creation
			if (position < adapter.getCount() - 1) {
				// Positions below count minus one index straight into the data list. For example,
				// if three cars give a count of 4, positions 0 to 2 pick cars and 3 opens
				// creation.
				Car car = adapter.getData().get(position);
				onCarChosen(car);
			} else {
				Intent intent = new Intent(getActivity(), CreateCarActivity.class);
				// The activity is started from the fragment, so its result comes back to this
				// fragment's onActivityResult rather than to the activity's.
				startActivityForResult(intent, CreateCarActivity.REQUEST_CODE_ADD_CAR);
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.create();
	}

	public void onCarChosen(Car car) {
		FragmentActivity activity = getActivity();
		if (activity instanceof ChooseCarListener) {
			// noinspection unchecked
			((ChooseCarListener) activity).onCarChosen(car, (T) getArguments().getSerializable(ARG_TAG));
		}
		// Allowing state loss lets the dismiss run even when a result arrives after the activity
		// has saved its state.
		dismissAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CreateCarActivity.REQUEST_CODE_ADD_CAR && resultCode == Activity.RESULT_OK) {
			// A new car is saved locally and a server sync is started before it is reported, so
			// the host receives a car already in storage.
			Car car = (Car) data.getSerializableExtra("extra_car");
			CarUtils.saveCar(getActivity(), car);
			CarSyncService.startServerSynchronization(getActivity());
			onCarChosen(car);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
