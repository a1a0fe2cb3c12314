/*
 * Spinner adapter for cars built on ConvenientArrayAdapter, which can add a default item at the
 * top or bottom. Each row shows brand, model and year. The added default row shows only a title,
 * and the car whose id matches the stored default car id shows only a hint. Drop-down rows are
 * drawn the same way as the selected row.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends ConvenientArrayAdapter<Car> {
    private final LayoutInflater inflater;
    @StringRes
    private int hint = R.string.hint_unspecified;
    /**
     * Read once in the constructor from CarUtils, so a later change to the stored default is not
     * seen by this adapter.
     */
    private long defaultCarId;
    private final int defaultTitleId;

    public CarAdapter(@NonNull Context context, @NonNull List<Car> data, @Mode int mode,
                      Car defaultItem, @StringRes int defaultTitleId) {
        super(context, R.layout.item_car, data, mode, defaultItem);
        inflater = LayoutInflater.from(context);
        defaultCarId = CarUtils.getDefaultCarId(context);
        this.defaultTitleId = defaultTitleId;
    }

    public CarAdapter(@NonNull Context context, @Mode int mode, Car defaultItem) {
        this(context, new ArrayList<Car>(), mode, defaultItem);
    }

    public CarAdapter(@NonNull Context context, @Mode int mode, Car defaultItem, @StringRes int defaultTitleId) {
        this(context, new ArrayList<Car>(), mode, defaultItem, defaultTitleId);
    }

    public CarAdapter(@NonNull Context context, @NonNull List<Car> data, @Mode int mode, Car defaultItem) {
        this(context, data, mode, defaultItem, R.string.action_add_car);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        Car item = getItem(position);

        if (view == null)
            view = inflater.inflate(R.layout.item_car, parent, false);
        TextView tvBrand = (TextView) view.findViewById(R.id.tv_brand);
        TextView tvModel = (TextView) view.findViewById(R.id.tv_model);
        TextView tvYear = (TextView) view.findViewById(R.id.tv_year);

        // The added row is found by its position and the mode, not by comparing items: it is index
        // 0 in top mode or the last index in bottom mode.
        int mode = getMode();
        if ((position == 0 && mode == MODE_ADD_TOP)
                || (position == getCount() - 1 && mode == MODE_ADD_BOTTOM)) {
            // Model and year are hidden and cleared because a reused view may still hold another
            // car's text.
            tvModel.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);

            tvBrand.setText(defaultTitleId);
            tvModel.setText("");
            tvYear.setText("");
        } else if (item.getId() == defaultCarId) {
            tvModel.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);

            tvBrand.setText(hint);
            tvModel.setText("");
            tvYear.setText("");
        } else {
            tvModel.setVisibility(View.VISIBLE);
            tvYear.setVisibility(View.VISIBLE);

            tvBrand.setText(CarUtils.getBrandName(item, tvBrand.getContext()));
            tvModel.setText(CarUtils.getModelName(item, tvModel.getContext()));
            // The year follows the model with a leading comma, for example ", 2015".
            tvYear.setText(String.format(", %s", item.getYear()));
        }

        return view;
    }

    /**
     * Scans the rows for the first car with the given id and maps it through getPosition, which
     * returns the first element equal to it; returns -1 when no car matches.
     */
    public int getCarPositionById(long id) {
        for (int i = 0; i < getCount(); i++) {
            Car car = getItem(i);
            if (car != null && car.getId() == id)
                return getPosition(car);
        }

        return -1;
    }

    @Override
    public void add(@Nullable Car object) {
        // The parent drops the default item, appends the car, then puts the default item back
        // according to the mode.
        super.add(object);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public void setHint(@StringRes int hint) {
        this.hint = hint;
    }
}
