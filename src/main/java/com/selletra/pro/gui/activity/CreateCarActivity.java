/*
 * Lets the user fill in a CarProfileView whose submit button is labelled with the "create" string.
 * On submit, the Car built by the view is returned to the caller as an extra under EXTRA_CAR with
 * RESULT_OK, and the screen closes. Callers are expected to start it for a result and can use
 * REQUEST_CODE_ADD_CAR to match it in onActivityResult.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selletra.pro.R;
import com.selletra.pro.gui.view.CarProfileView;
import com.selletra.pro.util.car.Car;

public class CreateCarActivity extends LocalizedActivity {
    public static final int REQUEST_CODE_ADD_CAR = 11111;
    public static final String EXTRA_CAR = "extra_car";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_car);

        CarProfileView carProfileView = (CarProfileView) findViewById(R.id.car_profile);
        carProfileView.setSubmitText(getString(R.string.create));
        carProfileView.setSubmitButtonClickListener(new CarProfileView.OnSubmitButtonClickListener() {
            @Override
            public void onSubmit(Car car) {
                Intent data = new Intent();
                // putExtra needs the Car to be Parcelable or Serializable, so the caller receives
                // it through the intent rather than as a shared object.
                data.putExtra(EXTRA_CAR, car);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
