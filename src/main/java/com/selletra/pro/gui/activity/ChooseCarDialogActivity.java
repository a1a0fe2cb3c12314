/*
 * Hosts a car-picking dialog in a translucent activity so it can be shown from outside an
 * activity, for example from a service. The chosen car gets the PID string passed in at launch,
 * becomes the current car, and the command scheduler is told to carry on. After that the activity
 * finishes.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.fragment.ChooseCarDialogFragment;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChooseCarDialogActivity extends LocalizedActivity implements ChooseCarDialogFragment.ChooseCarListener {

    public static final String ARG_CARS = "arg_cars";
    public static final String ARG_PIDS = "arg_pids";

    public static void launch(Context context, ArrayList<Car> carArrayList, String pids) {
        Intent intent = new Intent(context, ChooseCarDialogActivity.class);
        // NEW_TASK is required when startActivity is called from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARG_CARS, carArrayList);
        intent.putExtra(ARG_PIDS, pids);
        context.startActivity(intent);
    }

    @Override
    public void setTheme(int resid) {
        // Ignores the requested theme and always applies the translucent one, so only the dialog
        // is visible.
        super.setTheme(R.style.Theme_AppCompat_Translucent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        FragmentManager manager = getSupportFragmentManager();
        String tag = "choose_car";
        // After recreation the fragment manager already holds the dialog under this tag, so a
        // second copy is not added.
        if (manager.findFragmentByTag(tag) == null) {
            ChooseCarDialogFragment fragment = ChooseCarDialogFragment.newInstance(
                    (ArrayList<Car>) getIntent().getSerializableExtra(ARG_CARS), null, false);
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCarChosen(Car car, @Nullable Serializable tag) {
        // Order matters: the car's PIDs are saved and it is made current before the scheduler
        // resumes using it.
        DBInterface.updateCarPids(this, car, getIntent().getStringExtra(ARG_PIDS));
        CarUtils.setCurrentCar(this, car);
        CmdScheduler.proceedAfterCarChosen(this);
        finish();
    }
}
