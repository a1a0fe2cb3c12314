/*
 * Renders one car as a RecyclerView row, showing brand, model and year, plus two icons that mark
 * whether the car belongs to the signed-in account or to someone else. The default car id and the
 * account are fixed at construction, and bind compares each car against them. Each bind call sets
 * text and visibility on every view in both branches, so a recycled row never keeps state from an
 * earlier car.
 */
package com.selletra.pro.util.adapters.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

public class CarHolder extends BaseHolder<Car> {

    private long defaultCarId;

    private Account account;

    private final TextView tvBrand;
    private final TextView tvModel;
    private final TextView tvYear;
    private final ImageView ivCurrent;
    private final ImageView ivAnother;

    public CarHolder(LayoutInflater inflater, ViewGroup parent, long defaultCarId, Account account) {
        super(inflater.inflate(R.layout.item_car_detailed, parent, false));

        this.defaultCarId = defaultCarId;
        this.account = account;

        tvBrand = itemView.findViewById(R.id.tv_brand);
        tvModel = itemView.findViewById(R.id.tv_model);
        tvYear = itemView.findViewById(R.id.tv_year);
        ivCurrent = itemView.findViewById(R.id.iv_current_account);
        ivAnother = itemView.findViewById(R.id.iv_another_account);
    }

    @Override
    public void bind(Car car) {
        // The default car shows only the unspecified hint in the brand slot. Model and year are
        // hidden and also cleared, so they carry no stale text when the row is reused.
        if (car.getId() == defaultCarId) {
            tvModel.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);

            tvBrand.setText(R.string.hint_unspecified);
            tvModel.setText("");
            tvYear.setText("");
        } else {
            tvModel.setVisibility(View.VISIBLE);
            tvYear.setVisibility(View.VISIBLE);

            tvBrand.setText(CarUtils.getBrandName(car, tvBrand.getContext()));
            tvModel.setText(CarUtils.getModelName(car, tvModel.getContext()));
            // Prefixed with a comma and space so the year reads after the model name; the text
            // comes from the Year object's string form.
            tvYear.setText(String.format(", %s", car.getYear()));
        }

        updateAccountIcon(car);
    }

    /**
     * The first icon shows only when the account is signed in and the car's user id equals the
     * account's. The second shows only for a non-empty user id that differs from the account's. A
     * car with an empty user id never shows the second icon.
     */
    private void updateAccountIcon(Car car) {
        ivCurrent.setVisibility(
                (account.isSignedIn() && car.getUserId().equals(account.getUserId()))
                        ? View.VISIBLE : View.GONE);
        ivAnother.setVisibility(
                (car.getUserId().equals("") || account.getUserId().equals(car.getUserId()))
                        ? View.GONE : View.VISIBLE);
    }
}
