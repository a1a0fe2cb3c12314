/*
 * Screen for adding, editing and deleting the account's active cars through a CarProfileView.
 * onCreate loads the active, non-default cars of the current user, hands them to the view and
 * registers this activity for the view's submit and delete callbacks. A submit saves only while
 * the connection is down: a car without a stored id is inserted, others are reset and updated.
 * After a save, server sync starts, the connection context's car is refreshed and the screen
 * closes. Deleting goes through a confirmation dialog; its confirm callback deletes the car,
 * removes it from the view and starts sync again.
 */
package com.selletra.pro.gui.preferences;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.gui.view.CarProfileView;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.List;

public class CarSettingsActivity extends LocalizedActivity
        implements CarProfileView.OnSubmitButtonClickListener,
        CarProfileView.OnDeleteButtonClickListener, ConfirmDialog.OnButtonClickListener<Car> {

    private CarProfileView carProfileView;

    /**
     * When the car has related common data, a bold count warning and a title come before the
     * question. For example, with 3 records the message begins "<b>3</b> files will be deleted
     * too!" and the title is the warning string. With 0 records the title stays null and only the
     * question is shown. The car is attached to the dialog and comes back in onConfirm.
     */
    public static void showConfirmDeleteDialog(FragmentActivity activity, Car car) {
        String message = "";
        String title = null;
        int count = DBInterface.getCommonDataCount(activity, car.getId());
        if (count > 0) {
            message += String.format("<b>%s</b> files will be deleted too!\n", count);
            title = activity.getString(R.string.warning);
        }
        ConfirmDialog.newInstance(title,
                ResourcesUtils.fromHtml(message
                        + String.format("%s <b>%s</b>?",
                        activity.getString(R.string.dlg_confirm_delete),
                        CarUtils.getFullName(car, activity))
                ),
                activity.getString(R.string.action_delete),
                activity.getString(R.string.cancel),
                null,
                car)
                .show(activity.getSupportFragmentManager(), "confirm_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_settings);
        carProfileView = (CarProfileView) findViewById(R.id.car_profile_view);
        // Only active cars of the current account, with the default car left out.
        List<Car> cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(this).getUserId());
        carProfileView.setCars(cars);
        // Skipped when the activity is being recreated, so the current car is not selected again
        // over the view's restored state.
        if(savedInstanceState == null) {
            // post defers the selection to a later pass of the UI thread, after onCreate has
            // finished setting up the view.
            carProfileView.post(new Runnable() {
                @Override
                public void run() {
                    Car currentCar = CarUtils.getCurrentCar();
                    if (currentCar != null) {
                        // The default car is never selected here; the empty branch leaves the view
                        // as it is.
                        if (currentCar.getId() == CarUtils.getDefaultCarId(CarSettingsActivity.this)) {
                            // continue
                        } else {
                            carProfileView.selectCar(currentCar);
                        }
                    }
                }
            });
        }
        carProfileView.setEditingEnabled(true);
        carProfileView.setDeleteButtonClickListener(this);
        carProfileView.setSubmitText(getString(R.string.action_save));
        carProfileView.setSubmitButtonClickListener(this);
    }

    @Override
    public void onSubmit(Car car) {
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        // Edits are refused while connected; the user only gets a toast.
        if (connectionContext.isDisconnected()) {
            // An id of 0 or less means the car is not stored yet. After saveCar, only a positive
            // id counts as success and leads to the selection and toast.
            if (car.getId() <= 0) {
                CarUtils.saveCar(this, car);
                DBInterface.printAllCars(this);
                if (car.getId() > 0) {
                    carProfileView.selectCar(car);
                    String message = String.format("%s %s", CarUtils.getFullName(car, this), getString(R.string.was_added));
                    ResourcesUtils.showToast(this, message);
                }
            } else {
                // Existing cars have their settings reset before the record is written; the toast
                // is shown only when at least one row changed.
                CarUtils.resetCarSettings(this, car);
                long rowsUpdatedCount = DBInterface.updateRecordCar(this, car);
                if (rowsUpdatedCount > 0) {
                    carProfileView.selectCar(car);
                    String message = String.format("%s %s", CarUtils.getFullName(car, this), getString(R.string.was_updated));
                    ResourcesUtils.showToast(this, message);
                }
            }
            // Sync and finish run whether or not the insert or update succeeded.
            CarSyncService.startServerSynchronization(this);
            Car contextCar = connectionContext.getCar();
            // The connection context keeps its own car object, so it is replaced by the edited one
            // when the ids match.
            if (contextCar != null && contextCar.getId() == car.getId()) {
                connectionContext.setCar(car);
            }
            finish();
        } else {
            ResourcesUtils.showToast(this, R.string.err_unable_update_while_connected);
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes in the view require a yes/no confirmation before the screen closes.
        if(carProfileView.hasChanges()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.cancel_dialog_text)
                    .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onDelete(Car car) {
        showConfirmDeleteDialog(this, car);
    }

    @Override
    public void onConfirm(Car dataObject) {
        // The callback receives the deleted car, which is then removed from the view before sync
        // starts.
        CarUtils.deleteCar(this, dataObject, car -> {
            carProfileView.removeCar(car);
            CarSyncService.startServerSynchronization(this);
        });
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNeutral() {
    }
}
