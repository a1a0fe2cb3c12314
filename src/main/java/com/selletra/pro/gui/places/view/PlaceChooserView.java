/*
 * A compound widget that lets the user pick a place and adjust its name, showing the place's name,
 * address and coordinates. Choosing a spinner entry copies that entry's name, address and
 * coordinates into the widget. The near-me marker entry and the location button instead start a
 * place search from the stored coordinates. A search result comes back through
 * onPlaceNearSelected, which merges it into the list, fills the fields and moves the spinner to
 * it. Callers read back the name, address and coordinates, and use readyForSave to check that a
 * name is typed and a real place is chosen.
 */
package com.selletra.pro.gui.places.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.gui.expenses.adapter.PlaceAdapterV2;
import com.selletra.pro.gui.expenses.views.ReselectedSpinner;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.PlaceFetcherUtils;
import com.selletra.pro.util.PlaceListFormatterUtils;
import com.selletra.pro.util.PlaceNearChooserUtils;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;

import java.util.List;

/**
 * Класс представляет собой виджет, позволяющий пользователю откорректировать данные места
 * Он позволяет получить данные выбранного пользователем места
 */

public class PlaceChooserView extends LinearLayout {
    /**
     * Log tag, also passed to Logger.debug for the selection traces.
     */
    private static final String TAG = PlaceChooserView.class.getSimpleName();

    private TextInputLayout tilName;
    private TextInputEditText edName;
    private ReselectedSpinner spPlaces;
    private ImageButton btnLocation;

    private TextView tvAddress;

    private PlaceAdapterV2 adapterPlace;


    /**
     * Forwarded unchanged to the place search; stays 0 unless setExtraIdForPlaceSearch is called.
     */
    private int extraId = 0;
    /**
     * Both start at 0.0 and are overwritten by setCoords or by choosing a place; the place search
     * starts from these values.
     */
    private double latitude, longitude;

    /**
     * Forwarded unchanged to the place search launch.
     */
    private boolean history;

    public PlaceChooserView(Context context) {
        super(context);
        initViews(context);
    }

    public PlaceChooserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlaceChooserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    //////////////////////////////////////////////////////
    //    TOOLKIT
    //////////////////////////////////////////////////////

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // lookups below find them through v.
        View v = LayoutInflater.from(context).inflate(R.layout.view_place_chooser, this);

        tilName = v.findViewById(R.id.til_place_chooser_name);
        edName = v.findViewById(R.id.ed_place_chooser_name);
        spPlaces = v.findViewById(R.id.sp_place_chooser_place);
        btnLocation = v.findViewById(R.id.btn_place_chooser_location);
        tvAddress = v.findViewById(R.id.tv_place_chooser_address);

        edName.clearFocus();

        btnLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false asks for a general search rather than the near-me variant launched from
                // the spinner marker.
                startActivitySearchPlace(false);
            }
        });

        // The adapter is built with a placeholder PoiPojo of id DEFAULT_HINT_ID; isRealPlaceSelected treats id
        // DEFAULT_HINT_ID as not a real place.
        adapterPlace = new PlaceAdapterV2(getContext(), ConvenientArrayAdapter.MODE_ADD_TOP, new PoiPojo(PlaceFetcherUtils.DEFAULT_HINT_ID), R.string.expenses_spinner_hint);
        spPlaces.setAdapter(adapterPlace);
        setupPlaceSpinnerItemSelected();
    }

    @Nullable
    private Activity getActivityContext() {
        Context context = getContext();
        // Any other context, such as a wrapper around an Activity, yields null, and
        // startActivitySearchPlace then only shows a toast.
        return context instanceof Activity ? (Activity) context : null;
    }

    /////////////////////////////////
    //      SETTERS
    /////////////////////////////////
    public void setCoords(double latitude, double longitude) {
        // Only the stored coordinates change; the name and address fields are left as they are.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public void setPlaceData(List<PoiPojo> data) {
        adapterPlace.setData(data);
    }

    public List<PoiPojo> getPlaceDataClear() {
        return adapterPlace.getClearData();
    }

    public void selectSecondItem() {
        selectSecondItem(true);
    }

    /**
     * Moves to position 1 only when the adapter holds more than two entries: with 3 entries
     * position 1 is chosen, with 2 nothing happens. The change reaches the selection listener,
     * which fills the fields from that entry or starts a search if it is the near-me marker.
     */
    public void selectSecondItem(boolean isNecessary) {
        if (isNecessary) {
            if (adapterPlace.getCount() > 2) {
                spPlaces.setSelection(1);
            }
        }
    }

    public void onPlaceNearSelected(PoiPojo placeNear) {
        // A null result is ignored, so the list and fields stay unchanged.
        if (placeNear != null) {
            // The list is rebuilt with the found place before selectPlace runs, because
            // selectPlace can only move to an entry the adapter already holds.
            adapterPlace.setData(PlaceListFormatterUtils.updateNearMeInList(adapterPlace.getClearData(), placeNear));

            // Fills the fields directly; the spinner move that follows can reach the listener
            // again with the same place.
            onPlaceSelected(placeNear);
            selectPlace(placeNear);
        }
    }

    public void setPlaceSpinnerVisible(boolean visible) {
        spPlaces.setVisibility(visible ? VISIBLE : GONE);
    }

    public void changeStateLocationBtn(boolean enable) {
        btnLocation.setEnabled(enable);
    }

    public void setName(CharSequence name) {
        edName.setText(name);
    }

    public String getPlaceName() {
        return edName.getText().toString();
    }

    public void setAddress(CharSequence address) {
        tvAddress.setText(address);
    }

    public String getAddress() {
        return tvAddress.getText().toString();
    }

    public void enableAddressTextView(boolean enable) {
        tvAddress.setEnabled(enable);
    }

    public void makeAddressClickable() {
        // Linkify adds spans to the text present now, so it has to run again after the address
        // text changes.
        Linkify.addLinks(tvAddress, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        tvAddress.setMovementMethod(LinkMovementMethod.getInstance()); // без этого не отдает нажатие
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * enable controls both name editing and spinner visibility, while the address is made
     * clickable in every case.
     */
    public void setupView(boolean enable) {
        edName.setEnabled(enable);
        setPlaceSpinnerVisible(enable);
        makeAddressClickable();
    }

    public void setExtraIdForPlaceSearch(int extraId) {
        this.extraId = extraId;
    }

    public boolean isRealPlaceSelected(){
        // Entries with id DEFAULT_PLACE_NEAR_ME_LINK or DEFAULT_HINT_ID are treated as markers, not places; with no selection this
        // returns false.
        PoiPojo pojo = (PoiPojo) spPlaces.getSelectedItem();
        if(pojo != null){
            long id = pojo.getId();
            return id != PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME_LINK && id != PlaceFetcherUtils.DEFAULT_HINT_ID;
        } else return false;
    }

    public boolean readyForSave(){
        // Any non-empty text counts, including text that is only spaces.
        return !edName.getText().toString().isEmpty() && isRealPlaceSelected();
    }


    //////////////////////////////////////////////////////
    //    MAIN ALGORITHM
    //////////////////////////////////////////////////////

    /**
     * Настройка слушателя выбора места в спинере
     */
    private void setupPlaceSpinnerItemSelected() {
        spPlaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position + " id " + id);
                // Position 0 is skipped, so choosing the first entry never changes the fields.
                if (position > 0) {
                    Object item = adapterView.getItemAtPosition(position);
                    // Items of any other type are ignored.
                    if (item instanceof PoiPojo) {
                        onPlaceSelected((PoiPojo) item);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getContext(), "nothing selected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Действия при выборе места в спинере
     */
    private void onPlaceSelected(PoiPojo currentPlace) {
        Log.d(TAG, "onPlaceSelected: " + currentPlace);
        Logger.debug(getContext(), TAG, "onPlaceSelected " + currentPlace.toString());

        // Id DEFAULT_PLACE_NEAR_ME_LINK marks the entry that asks for a place search; selecting it opens the near-me
        // search instead of copying its fields.
        if (currentPlace.getId() != PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME_LINK) {
            // Overwrites whatever name the user has typed.
            edName.setText(currentPlace.getName());
            tvAddress.setText(currentPlace.getAddress());
            makeAddressClickable();

            // Later searches start from the chosen place's coordinates.
            latitude = currentPlace.getLatitude();
            longitude = currentPlace.getLongitude();

            Logger.debug(getContext(), TAG, "selected " + currentPlace.toString());
        } else {
            startActivitySearchPlace(true);
        }
    }

    /**
     * Выбор места в спинере
     */
    private void selectPlace(PoiPojo place) {
        Log.d(TAG, "selectPlace: " + place);
        // Matches by name, not id, and stops at the first hit: with two entries of the same name,
        // the lower index is chosen. With no match the selection stays as it is.
        if (place != null && place.getName() != null) {
            for (int i = 0; i < adapterPlace.getCount(); i++) {
                PoiPojo tempPlace = adapterPlace.getItem(i);
                if (tempPlace != null && place.getName().equals(tempPlace.getName())) {
                    spPlaces.setSelection(i);
                    Logger.debug(getContext(), TAG, "selected in spinner" + tempPlace.toString());
                    return;
                }
            }
        }
    }

    /**
     * Запуск системы выбора места
     */
    private void startActivitySearchPlace(boolean near_me) {
        Activity activity = getActivityContext();
        if (activity != null) {
            // Passes the current coordinates, the near-me flag, extraId and the history flag.
            PlaceNearChooserUtils.startActivitySearchPlace(activity, latitude, longitude, near_me, extraId, history);
        } else {
            Toast.makeText(getContext(), "Can not apply this action", Toast.LENGTH_SHORT).show();
        }
    }
}
