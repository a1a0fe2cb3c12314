/*
 * Shows one car passed in through the intent, filling an action bar title and a set of text views
 * with its brand, model, year, engine, record count, state and linked account. The status-details
 * view opens a dialog whose delete and restore buttons call back into this activity, and a
 * confirmed delete removes the car, sets RESULT_OK and finishes, which is what makes the calling
 * list reload. Every view is filled once in onCreate, so later changes to the car are not shown
 * while this screen stays open.
 */
package com.selletra.pro.gui.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.dialog.CarDetailsDialogFragment;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.gui.preferences.CarSettingsActivity;
import com.selletra.pro.share.account.SignInCredentials;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.User;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

public class CarDetailActivity extends BaseActivity
        implements CarDetailsDialogFragment.OnButtonStateChangeClickListener, ConfirmDialog.OnButtonClickListener<Car> {

    public static final String ARG_CAR = "arg_car";
    private Car car;
    private TextView tvFilesCount;
    private TextView tvBrand;
    private TextView tvModel;
    private TextView tvYear;
    private TextView tvEngine;
    private TextView tvStatus;
    private TextView tvAccount;
    private TextView tvAccountType;
    private TextView tvStatusDetails;

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_car_detail);
        // The car must be put under ARG_CAR by the caller; a missing extra leaves it null and the
        // lines below that read it would fail.
        car = (Car) getIntent().getSerializableExtra(ARG_CAR);
        // Runs before the views are found because it only touches the action bar, not the layout's
        // text views.
        updateTitle();

        tvFilesCount = findViewById(R.id.tv_files_count);
        tvBrand = findViewById(R.id.tv_brand);
        tvModel = findViewById(R.id.tv_model);
        tvYear = findViewById(R.id.tv_year);
        tvEngine = findViewById(R.id.tv_engine);
        tvStatus = findViewById(R.id.tv_status);
        tvAccount = findViewById(R.id.tv_account);
        tvAccountType = findViewById(R.id.tv_account_type);
        tvStatusDetails = findViewById(R.id.tv_status_details);
        // The lambda reads the field when clicked, so the dialog always gets the car loaded here.
        tvStatusDetails.setOnClickListener(v -> CarDetailsDialogFragment.show(getSupportFragmentManager(), car));

        tvBrand.setText(CarUtils.getBrandName(car, this));
        tvModel.setText(CarUtils.getModelName(car, this));

        // Counts stored records tied to this car's id and shows them after the localized label, as
        // "label: 12".
        int recordsCount = DBInterface.getCommonDataCount(this, car.getId());
        tvFilesCount.setText(String.format("%s: %s", getString(R.string.hint_records_count), recordsCount));
        // A 0 passed as the fallback is shown as-is when the car has no usable year.
        tvYear.setText(String.valueOf(CarUtils.getYearValue(car, 0)));
        // An engine id of 0 or less is shown as the customized-engine text instead of a name.
        tvEngine.setText(car.getEngine().getId() > 0 ?
                car.getEngine().getName() :
                getString(R.string.engine_customized));
        setStatus(car);
        setAccount(car);
    }

    /**
     * Shows the signed-in account that owns the car, with a "via" line naming the sign-in type.
     */
    private void setAccount(Car car) {
        // An empty user id means no owner, so the account type line is hidden and the account text
        // is left unchanged.
        if (!"".equals(car.getUserId())) {
            User user = DbPojoFetcher.fetchUser(this, car.getUserId());
            if (user != null) {
                SignInCredentials creds = user.getCredentials();
                tvAccount.setText(creds.getText());
                tvAccountType.setText(String.format("%s %s", getString(R.string.via), creds.getTypeName(this)));
            }
            // If no user is found for the id, the type line is hidden while the account text keeps
            // whatever the layout held.
            tvAccountType.setVisibility(user == null ? View.GONE : View.VISIBLE);
        } else {
            tvAccountType.setVisibility(View.GONE);
        }
    }

    /**
     * Maps state 0, 1 and 2 to the enabled, deleted and disabled texts with green, orange and
     * gray; any other value leaves the status view untouched.
     */
    private void setStatus(Car car) {
        int state = car.getState();
        String status = null;
        int color = 0;
        switch (state) {
            case 0: {
                status = getString(R.string.hint_enabled);
                color = ResourcesUtils.getColor(this, R.color.green_cd_2);
                break;
            }
            case 1: {
                status = getString(R.string.hint_deleted);
                color = ResourcesUtils.getColor(this, R.color.orange_cd);
                break;
            }
            case 2: {
                status = getString(R.string.hint_disabled);
                color = ResourcesUtils.getColor(this, R.color.gray);
                break;
            }
        }
        if (status != null) {
            tvStatus.setText(status);
            tvStatus.setTextColor(color);
        }
    }

    /**
     * Title is the brand name; the subtitle is set only when the brand has a non-empty name.
     */
    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(CarUtils.getBrandName(car, this));
        String model = CarUtils.getModelName(car, this);
        if (!TextUtils.isEmpty(car.getBrand().getName())) {
            int year = CarUtils.getYearValue(car, 0);
            String subtitle;
            // A year of 0 means none is known, so the subtitle is the model alone; a nonzero year
            // n gives "model, n".
            if (year == 0) {
                subtitle = model;
            } else {
                subtitle = String.format("%s, %s", model, year);
            }
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void onDelete(Car car) {
        // Asks for confirmation first; the answer comes back through onConfirm or onCancel.
        CarSettingsActivity.showConfirmDeleteDialog(this, car);
    }

    @Override
    public void onRestore(Car car) {
        // No restore is performed here; only a long or short toast is shown, chosen by whether the
        // connection context reports being disconnected.
        ConnectionContext context = ConnectionContext.getConnectionContext();
        if (context.isDisconnected()) {
            ResourcesUtils.showToast(this, R.string.warn_unavailable_functionality,
                    Toast.LENGTH_LONG);
        } else {
            ResourcesUtils.showToast(this, R.string.err_unable_update_while_connected);
        }
    }

    @Override
    public void onConfirm(Car car) {
        // The callback runs after the delete finishes, and RESULT_OK tells the list screen to
        // reload its cars.
        CarUtils.deleteCar(this, car, (c) -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onCancel() {
        //no-op
    }

    @Override
    public void onNeutral() {
        //no-op
    }
}
