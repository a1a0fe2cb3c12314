/*
 * Shows a read-only summary of one Car and, for cars in the remote-deleted state, lets the owner
 * delete or restore it. The Car travels through the fragment arguments so it survives re-creation;
 * onCreateDialog reads it, works out canModify, and then builds both the message and the buttons
 * from the car's state and canModify. Button clicks are passed to the host activity only if it
 * implements OnButtonStateChangeClickListener.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.selletra.pro.R;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

public class CarDetailsDialogFragment extends DialogFragment {
    public static final String TAG = "car_details_dialog_fragment";

    public static final String ARG_CAR = "arg_car";

    /**
     * Set in onCreateDialog before prepareButtons and generateMessage run, since both read it.
     */
    private boolean canModify;
    private Car car;

    /**
     * The Car must be Serializable because it is stored in the arguments Bundle.
     */
    public static CarDetailsDialogFragment newInstance(Car car) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAR, car);
        CarDetailsDialogFragment fragment = new CarDetailsDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        car = (Car) getArguments().getSerializable(ARG_CAR);

        // A car counts as modifiable when it has an empty user id or when its user id equals the
        // current account's user id.
        canModify = "".equals(car.getUserId()) || Account.getInstance(getActivity()).getUserId().equals(car.getUserId());


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(CarUtils.getFullName(car, getActivity()))
                .setMessage(generateMessage(car));

        // When canModify is false, only a close button is added, whatever the state.
        prepareButtons(builder, car);

        return builder.create();
    }

    /**
     * STATE_REMOTE_DELETED gets delete, restore and close; STATE_DEFAULT and STATE_DELETED only close. Any other state adds no
     * buttons.
     */
    private void prepareButtons(final AlertDialog.Builder builder, final Car car) {
        if (canModify) {
            switch (car.getState()) {
                case Car.STATE_DEFAULT:
                case Car.STATE_DELETED:
                    builder.setPositiveButton(R.string.close, null);
                    break;
                case Car.STATE_REMOTE_DELETED:
                    builder.setNegativeButton(R.string.action_delete, (dialog, which) -> {
                        // If the host activity does not implement the listener, the click only
                        // closes the dialog.
                        if (getActivity() instanceof OnButtonStateChangeClickListener) {
                            ((OnButtonStateChangeClickListener) getActivity()).onDelete(car);
                        }
                    });

                    builder.setPositiveButton(R.string.action_restore, (dialog, which) -> {
                        if (getActivity() instanceof OnButtonStateChangeClickListener) {
                            ((OnButtonStateChangeClickListener) getActivity()).onRestore(car);
                        }
                    });

                    builder.setNeutralButton(R.string.close, null);
                    break;
            }
        } else {
            builder.setPositiveButton(R.string.close, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog has been shown in super.onStart, so this must
        // come after it. Only the remote-deleted state adds a negative button; otherwise getButton
        // returns null and nothing is colored.
        Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(ResourcesUtils.getColor(getActivity(), R.color.orange_cd));
        }
    }

    /**
     * Builds HTML such as "<b>Full Name</b> description" from the state's description string and
     * turns it into styled text. Any other state leaves the first part empty.
     */
    private CharSequence generateMessage(Car car) {
        String message = "";

        switch (car.getState()) {
            case Car.STATE_DEFAULT:
                message += String.format("<b>%s</b> %s", CarUtils.getFullName(car, getActivity()), getText(R.string.default_car_description));
                break;
            case Car.STATE_DELETED:
                message += String.format("<b>%s</b> %s", CarUtils.getFullName(car, getActivity()), getText(R.string.deleted_car_description));
                break;
            case Car.STATE_REMOTE_DELETED:
                message += String.format("<b>%s</b> %s", CarUtils.getFullName(car, getActivity()), getText(R.string.remote_deleted_car_description));
                break;
        }

        // The "can't modify" note is left out for STATE_DELETED even when the user is not the owner.
        if (!canModify && car.getState() != Car.STATE_DELETED) {
            message += String.format("<br><br>%s", getText(R.string.cant_modify_car));
        }

        return ResourcesUtils.fromHtml(message);
    }

    /**
     * Shows the dialog under TAG, so callers can find it again through the FragmentManager.
     */
    public static void show(FragmentManager fragmentManager, Car car) {
        newInstance(car).show(fragmentManager, TAG);
    }

    public interface OnButtonStateChangeClickListener {
        void onDelete(Car car);

        void onRestore(Car car);
    }
}
