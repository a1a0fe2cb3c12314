/*
 * Shows one trip endpoint as a place chooser, date and time pickers and an odometer field. The
 * host pushes values in through setCoords, setPois, setOdometer and setupFromPlaceModel, which
 * store them in fields and copy them to the views only when the views exist. onViewCreated replays
 * every stored value, so values set before the view is created still appear. getPlaceModel reads
 * the views back into a PlacePointModel. The edit flag comes from the arguments, and a saved
 * instance state overrides it.
 */
package com.selletra.pro.gui.custom_economy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.gui.custom_economy.model.PlacePointModel;
import com.selletra.pro.gui.places.view.PlaceChooserView;
import com.selletra.pro.gui.view.DatePickerCombo;
import com.selletra.pro.gui.view.TimePickerCombo;
import com.selletra.pro.util.PlaceNearChooserUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PlacePointFragment extends Fragment {

    private static final String BUNDLE_CAN_EDIT = "b_can_edit";

    /**
     * Kept apart from BUNDLE_CAN_EDIT: this key is read from the creation arguments, and the other
     * holds the flag as it stood when state was saved.
     */
    private static final String ARGS_CAN_EDIT = "a_can_edit";
    private PlaceChooserView placeChooser;
    private double latitude;
    private double longitude;
    private DatePickerCombo pickerDate;
    private LinearLayout llTime;
    private TimePickerCombo pickerTime;
    private TextInputLayout odometerLayout;
    private TextInputEditText odometerEt;

    /**
     * Stored by setOdometer and shown by setupOdometer once odometerEt exists.
     */
    private double odometerValue;
    /**
     * Zero means no time has been set, and updateViewStates then shows the current time instead.
     */
    private long time;
    private boolean canEdit = true;
    private String name;
    private CharSequence address;
    private List<PoiPojo> poiPojos;
    /**
     * Passed to the place chooser as its search extra id and to PlaceNearChooserUtils when an
     * activity result arrives.
     */
    private int fragmentId = 0;

    public static PlacePointFragment newInstance(int fragId, boolean canEdit) {
        Bundle args = new Bundle();
        args.putInt("fragId", fragId);
        args.putBoolean(ARGS_CAN_EDIT, canEdit);
        PlacePointFragment fragment = new PlacePointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            fragmentId = args.getInt("fragId", 0);
            canEdit = args.getBoolean(ARGS_CAN_EDIT, true);
        }
        // Read after the arguments so a flag changed later by enableEdit survives recreation
        // instead of reverting to the creation value.
        if (savedInstanceState != null)
            canEdit = savedInstanceState.getBoolean(BUNDLE_CAN_EDIT, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_place_point, container, false);

        placeChooser = (PlaceChooserView) v.findViewById(R.id.place_point_place_chooser);
        pickerDate = (DatePickerCombo) v.findViewById(R.id.place_point_date);
        pickerTime = (TimePickerCombo) v.findViewById(R.id.place_point_time);
        odometerLayout = (TextInputLayout) v.findViewById(R.id.place_point_til_odometer);
        odometerEt = (TextInputEditText) v.findViewById(R.id.place_point_ed_odometer);
        llTime = (LinearLayout) v.findViewById(R.id.place_time_ll);

        // Starts the pickers at the current time and sets their date limit and group ids;
        // updateViewStates later replaces that time with a stored time when one is set.
        setupPickers();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each call here is a no-op before the view exists, so this replays values the host set
        // earlier; updateViewStates runs first so name, address, edit state and time are applied
        // before coordinates and POIs.
        updateViewStates();
        setupCoords();
        setupPois();
        setupOdometer();
        setupFragmentId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_CAN_EDIT, canEdit);
    }

    public void setCoords(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        setupCoords();
    }

    public void setPois(List<PoiPojo> poiPojos) {
        this.poiPojos = poiPojos;
        setupPois();
    }

    public void selectSecondPlace() {
        if (placeChooser != null) {
            placeChooser.selectSecondItem();
        }
    }

    public void setOdometer(double odometer) {
        odometerValue = odometer;
        setupOdometer();
    }

    /**
     * An empty field counts as 0; otherwise the text is converted to metric and parsed, so text
     * that does not parse throws NumberFormatException.
     */
    public double getOdometerMetric() {
        String odoCurr = odometerEt.getText().toString();
        if (odoCurr.isEmpty()) odoCurr = "0";
        else odoCurr = MetricsUnitConverter.convertDistanceToMetric(odoCurr);

        return Double.parseDouble(odoCurr);
    }

    /**
     * Returns null without handling the result when detached or read-only; otherwise fragmentId
     * goes to the helper along with the result, and a found place is also pushed into the chooser.
     */
    public PoiPojo userChosenPlace(int requestCode, int resultCode, Intent data) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (!canEdit) return null;

        PoiPojo pojo = PlaceNearChooserUtils.getPlaceFromActivityResult(context,
                requestCode,
                fragmentId,
                resultCode,
                data);
        if (pojo != null) placeChooser.onPlaceNearSelected(pojo);

        return pojo;
    }

    public PlacePointModel getPlaceModel() {
        String placeName = placeChooser.getPlaceName();
        String placeAddress = placeChooser.getAddress();
        double lat = placeChooser.getLatitude();
        double lon = placeChooser.getLongitude();
        long pointTime = getTimeFromPickers();
        double odometer = getOdometerMetric();
        // The time comes from the pickers and the odometer is converted to metric.
        return new PlacePointModel(placeName, placeAddress, lat, lon, pointTime, odometer);
    }

    /**
     * Name, address and time are stored before enableEdit(false), because that call runs
     * updateViewStates, which pushes them to the chooser and moves the pickers to the model's
     * time; the point then becomes read-only.
     */
    public void setupFromPlaceModel(PlacePointModel model) {
        name = model.getName();
        address = Html.fromHtml(model.getAddress());
        time = model.getTime();
        setCoords(model.getLatitude(), model.getLongitude());
        setOdometer(model.getOdometer());
        enableEdit(false);
    }

    public void enableEdit(boolean enable) {
        canEdit = enable;
        updateViewStates();
    }

    public boolean readyForSave() {
        // An empty odometer reads as 0, so it passes the non-negative check.
        return placeChooser.readyForSave() && getOdometerMetric() >= 0;
    }

    private void setupCoords() {
        if (placeChooser != null) {
            placeChooser.setCoords(latitude, longitude);
        }
    }

    private void setupPois() {
        if (placeChooser != null) {
            placeChooser.setPlaceData(poiPojos);
        }
    }

    private void setupOdometer() {
        if (odometerEt != null) {
            // The stored value goes through convertDistance for display, while getOdometerMetric
            // runs convertDistanceToMetric on the text when reading it back.
            odometerEt.setText(MetricsUnitConverter.convertDistance(String.valueOf(odometerValue), null));
        }
    }

    private void setupPickers() {
        setupPickers(System.currentTimeMillis());
    }

    private void setupPickers(long time) {
        pickerDate.setDate(time);
        pickerTime.setTime(time);

        // The given time is also the date limit passed to setDateMax, and both pickers share the
        // fragment's getId() as their group id.
        pickerDate.setDateMax(time);
        pickerDate.setGroupId(getId());
        pickerTime.setGroupId(getId());
    }

    private void setupFragmentId() {
        if (placeChooser != null)
            placeChooser.setExtraIdForPlaceSearch(fragmentId);
    }

    /**
     * Does nothing until the view exists. An empty or null name or address is not pushed, so it
     * never blanks out what the chooser already shows.
     */
    private void updateViewStates() {
        if (placeChooser != null) {

            if (name != null && !name.isEmpty()) placeChooser.setName(name);
            if (address != null && !address.toString().isEmpty()) placeChooser.setAddress(address);

            placeChooser.setupView(canEdit);
            disableEnableControls(canEdit, llTime);
            odometerLayout.setEnabled(canEdit);
            setupPickers(time == 0 ? System.currentTimeMillis() : time);
        }
    }

    private long getTimeFromPickers() {
        // Stays at the current time when the date picker holds no positive date.
        long result = System.currentTimeMillis();

        if (pickerDate.getDate() > 0) {
            GregorianCalendar dateCal = new GregorianCalendar();
            dateCal.setTimeInMillis(pickerDate.getDate());
            GregorianCalendar timeCal = new GregorianCalendar();
            timeCal.setTimeInMillis(pickerTime.getTime());

            // The picker's hour and minute are added on top of the date value: 14 and 30 add 14 h
            // 30 min to it.
            dateCal.add(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            dateCal.add(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

            result = dateCal.getTimeInMillis();
            // Add an offset of under ten seconds taken from the current time
            result += System.currentTimeMillis() % 10000;
        }
        return result;
    }

    /**
     * Recurses into nested groups and enables or disables only the leaf views, never the
     * ViewGroups themselves.
     */
    protected void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }
}
