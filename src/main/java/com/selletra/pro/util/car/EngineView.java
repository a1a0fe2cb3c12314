/*
 * Provides a form field for choosing a car engine from a spinner, or for describing a custom
 * engine by its displacement and fuel type. Child views and adapters are wired in onFinishInflate.
 * The engine list always starts with a placeholder entry, and the adapter is also given a custom
 * engine in its add-bottom mode. Each selection runs updateView, which shows or enables the fuel
 * and displacement inputs and fills them from the chosen engine. getEngine reads the result back
 * and reports a missing choice through FieldUtils, which reaches showError.
 */
package com.selletra.pro.util.car;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.util.FieldUtils;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EngineView extends LinearLayout implements FieldUtils.Field {

	public static final String ARG_SUPER_STATE = "arg_engine_super_state";
	public static final String ARG_DISPLACEMENT_TEXT = "arg_displacement_text";

	/**
	 * Id of the placeholder "choose an engine" entry. isDefault compares against it; any other id
	 * that is zero or below counts as a custom engine whose inputs are editable.
	 */
	public static final int DEFAULT_ENGINE_ID = -2;

	private Spinner engineSpinner;
	private ConvenientArrayAdapter<Engine> engineAdapter;

	private TextInputLayout tiDisplacement;
	private EditText etDisplacement;

	private Spinner fuelSpinner;
	private ArrayAdapter<Fuel> fuelAdapter;

	/**
	 * Name given to engines that getEngine builds from user input; it is loaded from a string
	 * resource in initView.
	 */
	private String engineName;

	/**
	 * Refreshes the fuel and displacement inputs for whichever engine becomes selected.
	 */
	AdapterView.OnItemSelectedListener engineSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Engine engine = (Engine) engineSpinner.getSelectedItem();
			updateView(engine);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// nothing to do
		}
	};

	public EngineView(Context context) {
		super(context);
		initView(context);
	}

	public EngineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EngineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Inflates the layout into this view itself; the child views are looked up later, in
	 * onFinishInflate.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.engine_view, this);
		engineName = getContext().getString(R.string.engine_customized);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		engineSpinner = findViewById(R.id.spinner_engine);

		tiDisplacement = findViewById(R.id.ti_displacement);
		etDisplacement = findViewById(R.id.et_displacement);

		fuelSpinner = findViewById(R.id.spinner_fuel);
		// prepare and set adapters
		List<Engine> engines = new ArrayList<>();
		engines.add(defaultEngine());
		engineAdapter = new ConvenientArrayAdapter<Engine>(getContext(), android.R.layout.simple_dropdown_item_1line, engines, ConvenientArrayAdapter.MODE_ADD_BOTTOM, customEngine()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Engine engine = engineAdapter.getData().get(position);
				// Entries with an id of zero or below get a label from resources, the placeholder
				// prompt or the customized label, rather than their own text.
				if (engine.getId() <= 0) {
					((TextView) view).setText(isDefault(engine)
							? R.string.action_choose_engine
							: R.string.engine_customized);
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				// Keeps the placeholder from being picked in the dropdown, so it can only be
				// reached by selecting it in code.
				return !isDefault(engineAdapter.getData().get(position));
			}

			@Override
			public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				// Reuses getView so dropdown rows carry the same labels, and greys out the
				// disabled placeholder row.
				View view = getView(position, convertView, parent);
				view.setEnabled(isEnabled(position));
				return view;
			}
		};
		engineSpinner.setAdapter(engineAdapter);
		// The listener is attached only when this posted runnable runs on the UI thread, so no
		// selection reaches updateView before then.
		post(new Runnable() {
			@Override
			public void run() {
				engineSpinner.setOnItemSelectedListener(engineSelectedListener);
			}
		});


		fuelAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, CarUtils.fuels(getContext()));
		fuelSpinner.setAdapter(fuelAdapter);
	}

	/**
	 * Returns catalog engines (positive id) as selected. For custom engines it builds a new Engine
	 * from the typed displacement and the chosen fuel. Values under 100 are scaled by 1000, so 2
	 * becomes 2000 while 1600 stays 1600.
	 */
	public Engine getEngine() throws FieldUtils.FieldException {
		Engine engine = (Engine) engineSpinner.getSelectedItem();

		if (isDefault(engine)) {
			// The empty message tells showError to show the "please choose engine" toast instead
			// of a field error.
			throw new FieldUtils.FieldException(this, "");
		}

		if (engine.getId() <= 0) {
			Fuel fuel = (Fuel) fuelSpinner.getSelectedItem();
			Integer displacement = FieldUtils.parse(getContext(), this);
			if (displacement < 100) {
				displacement *= 1000;
			}
			engine = new Engine(engineName, displacement, fuel.getId());
		}

		return engine;
	}

	@NonNull
	public Engine defaultEngine() {
		return new Engine(DEFAULT_ENGINE_ID, "");
	}

	@NonNull
	public Engine customEngine() {
		return new Engine();
	}

	public void setNone() {
		setData(null, true);
	}

	/**
	 * Replaces the engine list, putting a single placeholder at index 0; any equal placeholder in
	 * the given list is removed first to avoid a duplicate. The caller's list is changed in place.
	 * Unless selectNone is set, the previous selection is kept when an equal engine is still
	 * present; otherwise the placeholder is selected.
	 */
	public void setData(@Nullable List<Engine> data, boolean selectNone) {
		Log.i("setData", "data = " + data);
		// Captured before the adapter data is replaced, since the spinner then reports items from
		// the new list.
		Object selected = engineSpinner.getSelectedItem();
		Engine defaultEngine = defaultEngine();
		if (data == null) {
			data = new ArrayList<>();
		} else {
			data.remove(defaultEngine);
		}
		data.add(0, defaultEngine);
		engineAdapter.setData(data);
		if (!selectNone) {
			for (int i = 0; i < engineAdapter.getCount(); i++) {
				Engine engine = (Engine) engineSpinner.getItemAtPosition(i);
				if (engine.equals(selected)) {
					select(engine);
					return;
				}
			}
		}
		select((Engine) engineSpinner.getItemAtPosition(0));
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		post(new Runnable() {
			@Override
			public void run() {
				Engine engine = (Engine) engineSpinner.getSelectedItem();
				updateVisibility(engine);
			}
		});
	}

	private void updateView(Engine engine) {
		updateVisibility(engine);
		updateFuelType(engine);
		updateValues(engine);
	}

	private void updateValues(Engine engine) {
		// Clearing the error drops any earlier validation message that belonged to the previous
		// engine.
		etDisplacement.setText(String.valueOf(engine.getDisplacement()));
		etDisplacement.setError(null);
	}

	private boolean isDefault(Engine engine) {
		return engine.getId() == DEFAULT_ENGINE_ID;
	}

	private void updateVisibility(Engine engine) {
		boolean isDefault = isDefault(engine);
		fuelSpinner.setVisibility(isDefault ? View.GONE : View.VISIBLE);
		tiDisplacement.setVisibility(!isDefault ? View.VISIBLE : View.GONE);
		// Catalog engines (positive id) show their fuel and displacement read-only.
		fuelSpinner.setEnabled(engine.getId() <= 0);
		tiDisplacement.setEnabled(engine.getId() <= 0);
	}

	private void updateFuelType(Engine engine) {
		// If no fuel id matches, the fuel spinner keeps its current selection.
		for (int i = 0; i < fuelAdapter.getCount(); i++) {
			Fuel fuel = (Fuel) fuelSpinner.getItemAtPosition(i);
			if (fuel.getId() == engine.getFuelType()) {
				fuelSpinner.setSelection(i);
				break;
			}
		}
	}

	@Override
	public String getText() {
		return etDisplacement.getText().toString();
	}

	@Override
	public void showError(String error) {
		if (!error.isEmpty()) {
			etDisplacement.setError(error);
		} else {
			Toast.makeText(getContext(), R.string.warn_please_choose_engine, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Swaps in the given instance at the first equal position, so its field values are used.
	 * Selecting a different position triggers the listener. The current position is refreshed
	 * directly, because the spinner sends no event for an unchanged selection. Nothing happens if
	 * no item is equal.
	 */
	public void select(Engine engine) {
		Log.i("EngineView", "select " + engine.getId());
		for (int i = 0; i < engineAdapter.getCount(); i++) {
			if (engine.equals(engineSpinner.getItemAtPosition(i))) {
				engineAdapter.set(i, engine);
				if (engineSpinner.getSelectedItemPosition() != i) {
					engineSpinner.setSelection(i);
				} else {
					Engine e = (Engine) engineSpinner.getSelectedItem();

					updateView(e);
				}
				break;
			}
		}
	}
}
