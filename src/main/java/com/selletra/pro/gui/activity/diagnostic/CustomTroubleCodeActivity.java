/*
 * Lets the user build a list of trouble codes for a car and save it as one journal entry. When
 * launched with ARG_FILE_CONTENT, it instead shows a previously saved entry read-only, with save
 * and cancel hidden. The adapter's contents live in a CustomTCodesAdapter.State. That state comes
 * from parsing the file text on first launch, or from the retained non-configuration instance
 * after recreation. Adding and editing go through CreateTroubleCodeDialogFragment, whose result
 * returns via onPojoCreated; leaving without saving goes through ConfirmDialog, whose confirm
 * callback finishes the activity.
 */
package com.selletra.pro.gui.activity.diagnostic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.expenses.ExpensesBase;
import com.selletra.pro.gui.dialog.CreateTroubleCodeDialogFragment;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.scheduler.HelperTroubleCodes;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.adapters.CustomTCodesAdapter;
import com.selletra.pro.util.car.Car;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomTroubleCodeActivity extends LocalizedActivity implements CustomTCodesAdapter.OnItemClickListener, CreateTroubleCodeDialogFragment.OnPojoCreateListener, ConfirmDialog.OnButtonClickListener {
    private RecyclerView recyclerView;
    private CustomTCodesAdapter adapter;
    private View btnSave;
    private CustomTCodesAdapter.State state;
    public static final String ARG_FILE_CONTENT = "arg_file_content";

    /**
     * History mode depends only on the key being present, so an intent carrying the key with a
     * null value still counts as history.
     */
    private boolean isHistory() {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.containsKey(ARG_FILE_CONTENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_trouble_code);
        recyclerView = (RecyclerView) findViewById(R.id.list_trouble_codes);
        final View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> showLeaveDialog());
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(v -> saveTroubleCodes());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomTCodesAdapter(this, isHistory());
        adapter.setListener(this);

        // The file is parsed on first creation. After recreation the retained State is reused;
        // if nothing was retained, a history entry is parsed again, else the adapter keeps its own defaults.
        if (savedInstanceState == null && isHistory()) {
            state = parseState();
        } else {
            state = (CustomTCodesAdapter.State) getLastCustomNonConfigurationInstance();
            if (state == null && isHistory()) {
                state = parseState();
            }
        }
        if (state != null) {
            adapter.setState(state);
        }

        recyclerView.setAdapter(adapter);
        // Runs after the adapter is filled so the button's enabled state matches the restored
        // list.
        updateSaveButton();
        if (isHistory()) {
            btnSave.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a State from tagged values in the file text. The parsed time fills both the time and
     * date slots, and the code list takes the map's iteration order.
     */
    private CustomTCodesAdapter.State parseState() {
        String fileContent = getIntent().getStringExtra(ARG_FILE_CONTENT);
        Car car = parseCar(fileContent);
        long time = parseTime(fileContent);
        String comment = TroubleCodesActivity.getValueFromFileByTag("comment:", fileContent);
        Map<String, TroubleCodePojo> pojoMap = TroubleCodesActivity.fetchTroubleCodes(fileContent);

        return new CustomTCodesAdapter.State(time, time, comment, car, new ArrayList<>(pojoMap.values()));
    }

    /**
     * Any failure, such as a missing or non-numeric carIdLocal value, is swallowed and yields
     * null, leaving the header without a car.
     */
    @Nullable
    private Car parseCar(String fileContent) {
        final String tag = TroubleCodesActivity.getValueFromFileByTag("carIdLocal:", fileContent);
        Car car = null;
        try {
            final int carId = Integer.parseInt(tag);
            car = DbPojoFetcher.fetchCar(this, carId);
        } catch (Exception ignore) {

        }
        return car;
    }

    /**
     * A missing or unparsable time tag falls back to the current clock, so a parsed entry always
     * gets a timestamp.
     */
    private long parseTime(String fileContent) {
        String tag = TroubleCodesActivity.getValueFromFileByTag("time:", fileContent);
        long parseLong;
        try {
            parseLong = Long.parseLong(tag);
        } catch (Exception ignored) {
            parseLong = System.currentTimeMillis();
        }
        return parseLong;
    }

    /**
     * Reads time and car from the header, stamps that car's id onto every code, saves them as a
     * single custom entry and returns RESULT_OK. A car must be selected, because car.getId() is
     * called for each code.
     */
    private void saveTroubleCodes() {
        final CustomTCodesAdapter.HeaderViewHolder headerViewHolder = adapter.getHeaderViewHolder();
        final long time = ExpensesBase.getTime(headerViewHolder.datePicker, headerViewHolder.timePicker);
        final List<TroubleCodePojo> data = adapter.getData();
        final Car car = headerViewHolder.getCar();
        for (TroubleCodePojo pojo : data) {
            pojo.setCarId(car.getId());
        }
        HelperTroubleCodes.saveTroubleCodesCustom(this, headerViewHolder.getDescription(),
                getString(Journal.FileType.TCODES.getStrID()), time, data, car);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hands the State assigned in onSaveInstanceState, or else the one parsed or restored in
     * onCreate, to the next instance, where onCreate reads it back.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return state;
    }

    @Override
    public void onItemClick(int i, TroubleCodePojo troubleCodePojo) {
        CreateTroubleCodeDialogFragment.newInstance(i, troubleCodePojo)
                .show(getSupportFragmentManager(), "create_tc_dialog");
    }

    @Override
    public void onAddClick() {
        CreateTroubleCodeDialogFragment.newInstance()
                .show(getSupportFragmentManager(), "create_tc_dialog");
    }

    @Override
    public void onItemRemoved(int i, TroubleCodePojo troubleCodePojo) {
        updateSaveButton();
    }

    /**
     * Snapshots the header fields and current list into state so a configuration change keeps
     * unsaved edits; nothing extra goes into the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        final CustomTCodesAdapter.HeaderViewHolder holder = adapter.getHeaderViewHolder();
        state = new CustomTCodesAdapter.State(holder.getTime(), holder.getDate(), holder.getDescription(),
                holder.getCar(), adapter.getData());
        super.onSaveInstanceState(outState);
    }

    /**
     * An index of -1 marks a new code from onAddClick and is appended; any other index replaces
     * that row. Only the append path refreshes the save button, since a replacement leaves the
     * count unchanged.
     */
    @Override
    public void onPojoCreated(int i, TroubleCodePojo troubleCodePojo) {
        if (i == -1) {
            adapter.addData(troubleCodePojo);
            updateSaveButton();
        } else {
            adapter.set(i, troubleCodePojo);
        }
    }

    @Override
    public int getDarkId(String screen) {
        return R.style.DarkEditTextDisablingColor;
    }

    @Override
    public int getLightId(String screen) {
        return R.style.LightEditTextDisablingColor;
    }

    /**
     * History screens close directly; editing screens ask first so unsaved codes are not dropped
     * silently.
     */
    @Override
    public void onBackPressed() {
        if (isHistory()) {
            super.onBackPressed();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Confirming the leave dialog discards edits and closes without setting a result.
     */
    @Override
    public void onConfirm(Object tag) {
        finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNeutral() {
    }

    /**
     * Saving is allowed only while the list holds at least one code. This is called after every
     * add and remove.
     */
    private void updateSaveButton() {
        btnSave.setEnabled(!adapter.getData().isEmpty());
    }

    private void showLeaveDialog() {
        ConfirmDialog.newInstance(
                getString(R.string.dlg_header_exit_no_save),
                getString(R.string.dlg_body_exit_no_save),
                getString(R.string.yes),
                getString(R.string.no),
                null, null
        ).show(getSupportFragmentManager(), "confirm_dialog");
    }
}
