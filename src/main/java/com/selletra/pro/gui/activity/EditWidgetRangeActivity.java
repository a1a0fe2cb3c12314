/*
 * Edits the colour thresholds of a widget's value range between a minimum and maximum passed in
 * the intent, then returns them to the caller. The list adapter edits the items and calls
 * onRangeChanged so the colour bar redraws; on confirm, the bar's items become the result.
 * rangeItems survives recreation through the saved state, while min and max are always read again
 * from the intent.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.view.ColorRangeBar;
import com.selletra.pro.util.adapters.RangeAdapter;
import com.galtania.widget.view.RangeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditWidgetRangeActivity extends AppCompatActivity implements RangeAdapter.RangeDialogListener {
	public static final String EXTRA_RANGES = "extra_ranges";
	public static final String EXTRA_MIN = "extra_min";
	public static final String EXTRA_MAX = "extra_max";
	private ColorRangeBar rangeBar;
	private ListView rangeListView;
	private RangeAdapter adapter;
	private float minValue;
	private float maxValue;
	private ArrayList<RangeItem> rangeItems;
	private TextView textMinValue;
	private TextView textMaxValue;

	/**
	 * Always two decimals with a dot, whatever the device locale; for example 12.5 becomes
	 * "12.50".
	 */
	private static String formatValue(float value) {
		return String.format(Locale.ENGLISH, "%.2f", value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_widget_range);
		initFields(savedInstanceState);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(EXTRA_RANGES, rangeItems);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	private void initFields(Bundle savedInstanceState) {
		minValue = getIntent().getFloatExtra(EXTRA_MIN, 0);
		maxValue = getIntent().getFloatExtra(EXTRA_MAX, 0);
		if (savedInstanceState == null) {
			rangeItems = (ArrayList<RangeItem>) getIntent().getSerializableExtra(EXTRA_RANGES);
			// Without passed ranges a default pair is made: a white item at 90% of the span and a
			// red one at the maximum, so min 0 and max 100 give items at 90 and 100.
			if (rangeItems == null) {
				rangeItems = new ArrayList<>();
				rangeItems.add(new RangeItem(minValue + (maxValue - minValue) * 0.9f, Color.WHITE));
				rangeItems.add(new RangeItem(maxValue, Color.RED));
			}
		} else {
			// The saved list takes precedence over the intent's ranges, so edits survive
			// recreation.
			rangeItems = (ArrayList<RangeItem>) savedInstanceState.getSerializable(EXTRA_RANGES);
		}
	}

	private void initViews() {
		rangeBar = (ColorRangeBar) findViewById(R.id.colorRangeBar);
		textMinValue = (TextView) findViewById(R.id.textMinValue);
		textMaxValue = (TextView) findViewById(R.id.textMaxValue);
		rangeListView = (ListView) findViewById(R.id.rangeListView);

		findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes from the bar, which holds the list last sent through
				// onRangeChanged; an empty list sends no ranges extra at all.
				List<RangeItem> rangeItems = rangeBar.getRangeItems();
				Intent data = new Intent();
				if (rangeItems != null && !rangeItems.isEmpty()) {
					data.putExtra(EXTRA_RANGES, new ArrayList<>(rangeItems));
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sets no result, so the caller receives RESULT_CANCELED.
				finish();
			}
		});


		rangeBar.setRange(minValue, maxValue, rangeItems);
		textMinValue.setText(formatValue(minValue));
		textMaxValue.setText(formatValue(maxValue));
		adapter = new RangeAdapter(rangeItems, this, rangeListView);
		adapter.setDialogListener(this);
		rangeListView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		adapter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRangeChanged(List<RangeItem> rangeItems) {
		// Called by the adapter after each edit; the bar redraws with the same fixed min and max.
		rangeBar.setRange(minValue, maxValue, rangeItems);
	}
}
